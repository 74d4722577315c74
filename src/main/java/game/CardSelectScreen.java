/*
 * Runs a character-selection screen with three fixed slots. open() lays out the slots and buttons.
 * onTick() moves the listed characters and a bobbing hero, update() paints them, and onScroll()
 * carries out the button actions, each identified by an integer code. A choice moves through phase
 * 0 to 1 to 2: the first card plays an animation, walks to the hero and jumps onto it, then a
 * second card is picked, and the pair is sent through PacketSender. The card list, the first
 * choice, battle mode and the cursor pulse are statics shared by every instance; cinitclone() and
 * clears() reset them.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

/**
 * Screen for picking among up to three cards; one instance is shared through
 * GameState.characterSelect, while the card list and selection live in statics.
 */
public final class CardSelectScreen extends GameScreen2{

	/**
	 * Each Npc in the list sits at the slot with the same index in slotPositions, so the screen
	 * handles at most three cards.
	 */
	public static ActorList cardList;
	
	private int scrollStep;
	private int frameCounter;
	/**
	 * Cursor slot, from 0 to 2 outside battle mode; it may point one past the list, at an empty
	 * slot.
	 */
	private int selectedIndex;
	private int[][] slotPositions;
	private Widget primaryButton;
	private Widget infoButton;
	private Widget secondaryButton;
	/**
	 * Selection phase: 0 means nothing is chosen, 1 means the first card is chosen and mounted on
	 * the hero, and 2 means a second card is chosen and its animation is running before the pair
	 * is sent.
	 */
	private byte phase;
	/**
	 * Index of the first chosen card, or -1 after cinitclone().
	 */
	public static byte selectedType;
	/**
	 * typeId of the first chosen card; it is the first value in every selection packet.
	 */
	private static short selectedId;
	private static boolean battleMode;
	/**
	 * Size of the pointer hit box around each slot; the box's bottom edge lies 10 px below the
	 * slot's y.
	 */
	private int hitWidth;
	private int hitHeight;
	/**
	 * Frames played while a card is in state 2; after all 15 the card starts walking.
	 */
	private final int[] frameSequence;
	private Hero hero;
	private Widget cancelButton;
	private ActorList buttons;
	/**
	 * Frame of the animated cursor arrow; pulseUp tells whether it is counting up or down between
	 * 0 and frameCount - 1.
	 */
	private static int pulseStep;
	private static boolean pulseUp;
	/**
	 * Moves in steps of 4 between -52 and 4; divided by 10 it gives a vertical bob of -5 to 0 px
	 * for the hero and any card mounted on it.
	 */
	private int scrollOffset;

	
	static {
		Static.regClass(22);
		cinitclone();
	}
	
	/**
	 * Restores the statics to their starting values: an empty list, no choice (-1) and a rising
	 * cursor pulse.
	 */
	public static void cinitclone()	{
		cardList = new ActorList();
		selectedType = (byte)-1;
		selectedId = 0;
		battleMode = false;
		pulseStep = 0;
		pulseUp = true;
	}
	
	/**
	 * Creates the one shared instance on first use and keeps it in GameState.characterSelect.
	 */
	public static CardSelectScreen getInstance() {
		if(GameState.characterSelect == null)
			GameState.characterSelect = new CardSelectScreen();
		return GameState.characterSelect;
	}
	
	public CardSelectScreen() {
		frameCounter = 0;
		buttons = new ActorList();
		phase = 0;
		hitWidth = 40;
		hitHeight = 80;
		scrollStep = 4;
		frameSequence = new int[] {
				8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
		// (w / 7) << 2 equals (w / 7) * 4; for a width of 240 this gives 34 * 4 = 136, so the hero
		// stands near four sevenths across and 105 px above the bottom.
		hero = new Hero((short)0, Screen.logicalWidth / 7 << 2, Screen.logicalHeight - 105, 0, (byte)2);
	}

	public void setModeTwo()	{
		GameState.offsetY = 2;
	}
	
	/**
	 * i is the action code a Widget was built with, and j carries a card index for code 4; every
	 * case then falls through to super.onScroll, except code 4 with an index outside the list.
	 */
	public void onScroll(int i, int j) {
		
		switch (i) {
			
			// Acts on one card: sends byte 0 with the card's typeId and shows a wait notice.
			case 4:
				selectedIndex = j;
				// an index outside the list skips the base handler
				if(selectedIndex < 0 || selectedIndex >= cardList.size())
					return;
				
				Npc npc = (Npc)cardList.get(selectedIndex);
				PacketSender.getInstance().sendByteShort((byte)0, npc.typeId);
				GameState.showNotice(Strings.pleaseWait, true);
				break;
				
			// Sends the first choice with byte 0 and a zero second id, then byte 3, and stores the
			// login fields.
			case 5:
				PacketSender.getInstance().sendShortByteShort(selectedId, (byte)0, (short)0);
				PacketSender.getInstance().sendByte((byte)3);
				DataFiles.saveLogin(GameState.loginMenu.usernameField.getText(),
						GameState.loginMenu.passwordField.getText());
				break;
				
			// Reached from the Ok button of the manage hint popup.
			case 3:
				battleMode = true;
				rebuildButtons();
				GameState.closeAllPopups();
				break;
				
			// The primary action first leaves battle mode if it is on.
			case 0:
				if(battleMode)	{
					battleMode = false;
					rebuildButtons();
					break;
				}
				
				// An empty slot is selected, so it opens the UiManager screen from here.
				if(selectedIndex > cardList.size() - 1)	{
					UiManager.getInstance().showFrom(this);
					break;
				}
				
				Character character = (Npc)cardList.get(selectedIndex);
				
				// A card of faction 1 is not chosen; byte 1 with its typeId is sent instead.
				if(character.faction == 1)	{
					PacketSender.getInstance().sendByteShort((byte)1, character.typeId);
					break;
				}
				
				// First choice: the card is recorded and plays the state 2 animation, and onTick
				// then walks it onto the hero.
				if(phase == 0)	{
					selectedType = (byte)selectedIndex;
					selectedId = character.typeId;
					character.state = 2;
					character.frameIndex = 0;
					phase = 1;
					rebuildButtons();
				}	else if(phase == 1)	{
					// Choosing the first card again does nothing. Any other card is animated and
					// moves the screen to phase 2, and onTick calls primaryButton.onClick() when
					// that animation ends, which lands in the phase 2 branch.
					if(character.typeId == selectedId)	
						break;
					
					character.state = 2;
					character.frameIndex = 0;
					phase = 2;
					character.pendingSpeech = Strings.selectedSpeech;
				}	else if(phase == 2)	{
					// Sends the pair as first id, byte 1, second id, followed by byte 3.
					PacketSender.getInstance().sendShortByteShort(selectedId, (byte)1, character.typeId);
					PacketSender.getInstance().sendByte((byte)3);
					GameState.showNotice(Strings.pleaseWait, false);
					DataFiles.saveLogin(GameState.loginMenu.usernameField.getText(),
							GameState.loginMenu.passwordField.getText());
				}
				break;
				
			case 1:
				GameState.loginMenu.open();
				break;
				
			case 2:
				// Without touch the nested onScroll(4, ...) acts on the current card; that nested
				// call also runs super.onScroll for code 4.
				if(battleMode)	{
					if(!GameState.hasTouch)
						onScroll(4, selectedIndex);
				} else	{
					GameState.showPopupWithButton(Strings.manageHint,
							new Widget("Ok", 3, this), true);
				}
				break;
		}
		super.onScroll(i, j);
	}
	
	public void open() {
		
		centerBtn = null;
		leftBtn = null;
		rightBtn = null;
		lowerCenterBtn = null;
		
		phase = 0;
		battleMode = false;
		frameCounter = 0;
		
		// The table is filled as three [x, y] pairs below.
		slotPositions = ChaseAi.createPairTable(3, 2);
		
		// Centre slot 50 px above the bottom, side slots 60 px to the left and right and 10 px
		// lower; for a 240x320 screen: (120,270), (60,280), (180,280).
		slotPositions[0][0] = Screen.halfWidth;
		slotPositions[0][1] = Screen.logicalHeight - 50;
		
		slotPositions[1][0] = Screen.halfWidth - 60;
		slotPositions[1][1] = Screen.logicalHeight - 40;
		
		slotPositions[2][0] = Screen.halfWidth + 60;
		slotPositions[2][1] = Screen.logicalHeight - 40;
		
		primaryButton = new Widget(Strings.startGame, 0, this);
		infoButton = new Widget(Strings.back, 1, this);
		
		infoButton = PanelSkin.placeButton(infoButton, 1);
		cancelButton = new Widget(Strings.cancel, 5, this);
		cancelButton = PanelSkin.placeButton(cancelButton, 0);
		
		// Without touch the cancel button is placed again with position 2, the same position as
		// the Manage button.
		if (!GameState.hasTouch)
			cancelButton = PanelSkin.placeButton(cancelButton, 2);
		
		secondaryButton = new Widget(Strings.manageText, 2, this);
		secondaryButton = PanelSkin.placeButton(secondaryButton, 2);
		
		rebuildButtons();

		// Puts each card on its slot; a fourth card would index past the three rows of
		// slotPositions.
		for(int i = 0; i < cardList.size(); i++) {
			
			Character npc = (Npc)cardList.get(i);
			npc.posX = slotPositions[i][0];
			npc.posY = slotPositions[i][1];
		}
		
		BattleScene.hero = null;
		
		if(GameState.loginBackdrop == null) {
			GameState.loginBackdrop = new SkyBackdrop();
		}

		// Coming back from the login menu or UiManager keeps the backdrop's state; any other entry
		// resets it.
		if(GameState.stage != GameState.loginMenu && GameState.stage != 
				UiManager.getInstance())
			GameState.loginBackdrop.reset();
		
		// Coming from the login menu always starts the selection on the first slot.
		if(GameState.stage == GameState.loginMenu) {
			
			selectedIndex = 0;
		}
		// Shows the hero again, since phase 1 hides it when a card mounts it.
		hero.visible = true;
		super.open();
		GameState.resetInput();
	}
	
	public void update(Canvas2 g) {

		// An exception from backdrop painting is swallowed so that the rest of the screen still
		// draws.
		try {
			
			if(GameState.loginBackdrop != null) {
				
				GameState.loginBackdrop.paintBackground(g);
				GameState.loginBackdrop.paintMiddle(g);
			}
		}
		catch (Exception exception) {}
				
		g.drawImage(PanelSkin.logo, Screen.halfWidth, LoginMenu.panelY / 2, 3);
		
		for(int i = 0; i < buttons.size(); i++)	{
			Widget widget = (Widget)buttons.get(i);
			widget.render(g, widget.posX, widget.posY);
		}
		
		if(hero.visible)	{
			hero.renderEffects(g);
			hero.renderParts(g);
			hero.renderBody(g, GameState.nightMode);
		}
		
		// Walks all three slots: an occupied slot draws its card, and an empty one draws a
		// placeholder.
		for(int i = 0; i < 3 ; i++)	{
			
			if(i < cardList.size())	{
				Character npc = (Npc)cardList.get(i);
				npc.drawShadow(g, npc.posX);
				// The card is drawn jumpHeight above its position. A mounted card instead uses the
				// same scrollOffset / 10 bob that onTick gives the hero.
				int drawY = npc.posY - npc.jumpHeight;
				
				if(npc.mount != null)	{
					npc.mount.renderEffects(g);
					npc.mount.renderParts(g);
					drawY =  npc.posY - scrollOffset / 10;
				}	
				
				npc.drawPreviewFrame(g, npc.posX, drawY, npc.facing, npc.frame);
				
				if(npc.mount != null)	{
					npc.mount.renderBody(g, GameState.nightMode);
				}
			}	else if(!battleMode)	{
				
				// Placeholders for empty slots appear only outside battle mode.
				g.drawImage(Character.shadow, slotPositions[i][0] + 1, slotPositions[i][1], 3);
				
				// Slot 2 gets the empty-slot frame and text only when there are two cards; with
				// zero or one card it shows just a shadow.
				if(i < 2 || cardList.size() > 1)	{
					PanelSkin.drawLevelFrame(g, slotPositions[i][0] - 18, 
							slotPositions[i][1] - 32, 36, 16, 
							(byte)1, 4);
					Fonts.small.drawString(g, Strings.emptySlotText, 
							slotPositions[i][0], slotPositions[i][1] - 30, 2);
				}
			}
			
			// The cursor is drawn only on the selected slot, and only when touch input is allowed.
			if(i == selectedIndex && GameState.isTouchAllowed())	{
				if(battleMode)	{
					g.drawImage(PanelSkin.selectMarker, slotPositions[i][0], 
							slotPositions[i][1] - 52, 3);
				}	else	{
					
					int x = slotPositions[i][0];
					int y = slotPositions[i][1] - 52;
					
					// A single-frame arrow bobs up by frameCounter % 5 px. Otherwise pulseStep
					// moves one frame every third global frame and back; with 4 frames it runs 0,
					// 1, 2, 3, 2, 1, 0.
					if(PanelSkin.cursorArrow.frameCount == 1)	{
						g.drawImage(PanelSkin.cursorArrow.image, x, y - 
								GameState.frameCounter % 5, 3);
					}	else	{
					
						if(pulseUp)	{
							
							if(GameState.frameCounter % 3  == 0)	{
								pulseStep++;
							}
							
							if(pulseStep >= PanelSkin.cursorArrow.frameCount - 1) {
								pulseUp = false;
							}
						}	else	{
							
							if(GameState.frameCounter % 3 == 0)	{
								pulseStep--;
							}
							
							if(pulseStep <= 0) {
								pulseUp = true;
							}
						}
						
						PanelSkin.cursorArrow.drawFrame(pulseStep,
								x, y - 3, 0, 3, g);
					}
				}
			}
		}
		
		if(GameState.loginBackdrop != null) {
			GameState.loginBackdrop.paintForeground(g);
		}
		
		for(int i = 0; i < cardList.size(); i++)	{
			if(i < cardList.size())	{
				Character npc = (Npc)cardList.get(i);
				// Name and level palette by faction: 1 gives 6, 2 gives 3, and any other faction
				// gives 0.
				byte pallete = 0;
				
				if(npc.faction == 1)
					pallete = 6;
				else if(npc.faction == 2)
					pallete = 3;
				npc.drawName(g, pallete, -1);
				npc.drawLevel(g, pallete);
				
				if(npc.speech != null)
					npc.speech.update(g);
			}
		}
		
		if(rightBtn != null) {
			rightBtn.render(g, rightBtn.posX, rightBtn.posY);
		}
		if(leftBtn != null) {
			leftBtn.render(g, leftBtn.posX, leftBtn.posY);
		}
	}
	
	public void onTick() {
		
		if(cardList.size() > 1)
			MathUtil.sort(cardList);
		
		hero.placeAt(Screen.logicalWidth / 7 << 2,
				Screen.logicalHeight - 105, scrollOffset / 10,
				(byte)hero.direction);
		
		// Each tick there is a 1 in 40 chance of picking a random direction for the bob.
		if(MathUtil.randomBelow(40) == 0)
			if(MathUtil.randomBelow(2) == 0)
				scrollStep = 4;
			else 
				scrollStep = -4;
		
		// Reverses the bob above 0 or below -50; with steps of 4 from 0 the offset stays between
		// -52 and 4.
		if (scrollOffset > 0 && scrollStep > 0)
			scrollStep = -4;
		else if (scrollOffset < -50 && scrollStep < 0)
			scrollStep = 4;
		
		scrollOffset += scrollStep;
		
		if (GameState.loginBackdrop != null)
			GameState.loginBackdrop.tick();
		
		// Every 100 ticks one slot, (frameCounter / 100) % 3, shows a timer speech for faction 1
		// or 2. For other cards 90 is added so that the next slot is checked about 10 ticks later;
		// for example at 100 the count jumps to 191, and 200 then picks slot 2.
		if (frameCounter % 100 == 0) {
			
			int i = (frameCounter / 100) % 3;
			
			if (i < cardList.size()) {
				Npc npc = (Npc)cardList.get(i);
				
				if (npc.faction == 1)
					npc.pendingSpeech = Strings.busyTimePrefix
								+ " " + MathUtil.formatTime((int)npc.knockTicks);
				else if (npc.faction == 2)
					npc.pendingSpeech = Strings.restTimePrefix
					+ " " + MathUtil.formatTime((int)npc.knockTicks);
				else
					frameCounter += 90;
				
			}
		}
				
				// frameIndex advances once per tick and is read by state: 0 loops idle frames, 2
				// plays frameSequence, 1 walks to the target, and 5 jumps onto the hero.
				for(int i = 0; i < cardList.size(); i++)	{
					
					Character npc = (Npc)cardList.get(i);
					npc.attackRange = npc.posY;
					npc.updateSpeech(14);
					npc.updateFacing();
					npc.frameIndex++;
					
					if(npc.state == 0)	{
						if (npc.frameIndex > npc.idleFrames.length - 1)
							npc.frameIndex = 0;

						npc.frame = npc.idleFrames[npc.frameIndex];
					} else if(npc.state == 2)	{ 
						
						// After 15 frames the card walks toward a point 10 px left of and 24 px
						// below the hero. In phase 2 this is also the moment the selection is
						// sent, while the card keeps walking.
						if(npc.frameIndex > frameSequence.length - 1)	{
							npc.frameIndex = 0;
							npc.state = 1;
							npc.targetX = hero.posX - 10;
							npc.targetY = hero.posY + 24;
							
							if(phase == 2)
								primaryButton.onClick();
						}	else	{
							npc.frame = frameSequence[npc.frameIndex];
						}
					} else if(npc.state == 1)	{
						if(npc.frameIndex > npc.walkFrames.length - 1) {
							npc.frameIndex = 0;
						}
						npc.frame = npc.walkFrames[npc.frameIndex];
						npc.posX += npc.velocityX;
						npc.posY += npc.velocityY;
						
						// Within 12 px of its target the card starts a jump whose velocity covers
						// a sixth of the gap per tick; from (100,200) to a hero at (150,180) in
						// phase 1: vx = 40 / 6 = 6, vy = -20 / 6 = -3.
						if(Character.distance(npc.posX, npc.posY,
								npc.targetX, npc.targetY) < 12) {
							
							npc.velocityX = 0;
							npc.velocityY = 0;
							npc.state = 5;
							
							if(phase == 1) {
								npc.velocityX = (hero.posX - 10 - npc.posX) / 6;
								npc.velocityY = (hero.posY - npc.posY) / 6;
							}	else	{
								npc.velocityX = (hero.posX - 10 - npc.posX) / 6;
								npc.velocityY = (hero.posY - 2 - npc.posY) / 6;
							}
							
							npc.frameIndex = 0;
							npc.facing = 2;
							npc.moveDirection = 2;
						} else {
							npc.stepTowardTarget();
						}
					} else if(npc.state == 5)	{
						
						npc.posX += npc.velocityX;
						npc.posY += npc.velocityY;
						npc.frame = 60;
						
						// frameIndex is 1 on the first jump tick, giving heights of 10, 12, 12 and
						// 7, and landing at 5.
						if(npc.frameIndex < 2)
							npc.jumpHeight = (npc.frameIndex + 1) * 5;
						else if(npc.frameIndex == 2 || npc.frameIndex == 3)
							npc.jumpHeight = 12;
						else if(npc.jumpHeight > 3)
							npc.jumpHeight = 12 - (npc.frameIndex - 3) * 5;
						
						if(npc.frameIndex == 5)	{
							npc.jumpHeight = 0;
							npc.state = 0;
							npc.velocityX = 0;
							npc.velocityY = 0;
							
							// The first choice snaps onto the hero and becomes its mount; the hero
							// is hidden because update() draws it through npc.mount.
							if(phase == 1)	{
								npc.posX = hero.posX - 10;
								npc.posY = hero.posY;
								hero.visible = false;
								npc.mount = hero;
								
								if(cardList.size() > 1)
									npc.pendingSpeech = Strings.joinedSpeech;
							} else	{
								// Any later card lands 30 px left of the hero instead.
								npc.posX = hero.posX - 30;
								npc.posY = hero.posY - 2;
							}
							// With one card there is no second choice, so its landing sends the
							// selection directly; break ends the loop for this tick.
							if(cardList.size() == 1)	{
								PacketSender.getInstance().sendShortByteShort(selectedId, (byte)0, npc.typeId);
								PacketSender.getInstance().sendByte((byte)3);
								GameState.showNotice(Strings.pleaseWait, false);
							}	
							break;
						}
					}
				}
				frameCounter++;
				
				// In phase 1 the cursor moves forward one step per tick while it is outside the
				// list or on the first choice.
				if(phase == 1 && cardList.size() > 1)	
					if(selectedIndex < 0 || selectedIndex >= cardList.size() || selectedIndex == selectedType)
						selectedIndex++;
	}
	
	public void handleLeftInput() {
		
		if(phase == 2)	
			return;
			
		// Action 0 moves the cursor 0 to 1 to 2 to 0. With at most one card, only 0 to 1 is
		// allowed.
		if(GameState.isActionHeld(0)) {
			
			// In phase 1 with slot 1 chosen, only 2 to 0 is allowed, so the cursor skips the
			// chosen slot; action 2 with slot 0 chosen allows only 1 to 2.
			if(phase == 1 && selectedType == 1)	{
				if(selectedIndex == 2)
					selectedIndex = 0;
			}	else if(selectedIndex == 0 || cardList.size() > 1)	{
			
				if(selectedIndex == 0)	{
					selectedIndex = 1;
				} else if(selectedIndex == 1)	{
					selectedIndex = 2;
				}	else if(selectedIndex == 2)	{
					selectedIndex = 0;
				}
			}
			GameState.clearActionKeys(0);
		} else if(GameState.isActionHeld(2)) {
			if(phase == 1 && selectedType == 0)	{
				if(selectedIndex == 1)
					selectedIndex = 2;
			}	else if(selectedIndex == 1 || cardList.size() > 1)	{
			
				if(selectedIndex == 0)	{
					selectedIndex = 2;
				} else if(selectedIndex == 1)	{
					selectedIndex = 0;
				}	else if(selectedIndex == 2)	{
					selectedIndex = 1;
				}
			}
			GameState.clearActionKeys(2);
		}
		
		// The result is bounded through PanelSkin.clampCoordinate: to the last card index in
		// battle mode, otherwise to slot 2.
		if(battleMode)
			selectedIndex = PanelSkin.clampCoordinate(selectedIndex, cardList.size() - 1, true);
		else
			selectedIndex = PanelSkin.clampCoordinate(selectedIndex, 2, true);

		super.handleLeftInput();
	}
	
	public void updateButtons() {
		
		if(phase == 2)	
			return;
			
		if(GameState.pointerClicked)	{
			
			for(int i = 0; i < slotPositions.length; i++)	{
				
				// For slot (120,270) the box covers x 100 to 140 and y 200 to 280.
				if(GameState.isPointerInRect(
						slotPositions[i][0] - hitWidth / 2, 
						slotPositions[i][1] - hitHeight + 10, hitWidth, hitHeight))	{
					if(battleMode)	{
						if(i < cardList.size())	{
							selectedIndex = i;
							secondaryButton.onClick();
						}
					} else	{
						// Outside battle mode the first empty slot also reacts, reaching the
						// branch in code 0 that opens UiManager.
						if (i <= cardList.size())	{
							selectedIndex = i;
							primaryButton.onClick();
						}
					}
					// The click is consumed so that the base class does not handle it again.
					GameState.pointerClicked = false;
					break;
				}
			} 
		}
		
		for(int i = 0; i < buttons.size(); i++) {
			
			Widget widget = (Widget)buttons.get(i);
			widget.updateHover();
		}
		super.updateButtons();
	}
	
	/**
	 * Chooses the soft buttons for the current mode and phase.
	 */
	private void rebuildButtons()	{
		
		buttons.clear();
		
		if(battleMode)	{
			if(GameState.isTouchAllowed())	{
				secondaryButton = new Widget(Strings.manageText, 2, this);
				centerBtn = secondaryButton;
			}
			primaryButton = new Widget(Strings.done, 0, this);
			primaryButton = PanelSkin.placeButton(primaryButton, 2);
			
			rightBtn = primaryButton;
			leftBtn = infoButton;
			
			// On touch devices each card gets its own code 4 widget, carrying the card's index and
			// placed 92 px above the card.
			if(GameState.hasTouch)	{
				for(int i = 0; i < cardList.size(); i++)	{
					Npc npc = (Npc)cardList.get(i);
					Widget widget = new Widget(Strings.cardActionText, 4, 
							i, this);
					widget.setLabelAndSprite(npc.posX, npc.posY - 92, null, widget.label);
					widget.pressDepth = 3;
					buttons.add(widget);
				}
			}
		} else if(phase == 0)	{
			primaryButton = new Widget(Strings.startGame, 0, this);
			if(GameState.isTouchAllowed())
				centerBtn = primaryButton;
			// Back and Manage, as battle mode's Back and Done (Manage mode replaces the Manage
			// button with an unplaced one for the centre key).
			leftBtn = infoButton;
			rightBtn = PanelSkin.placeButton(secondaryButton, 2);
		} else if(phase == 1)	{
			// With one card there are no buttons, because its landing sends the selection by
			// itself.
			if(cardList.size() > 1)	{
				primaryButton = new Widget(Strings.confirm, 0, this);
				if(GameState.isTouchAllowed())
					centerBtn = primaryButton;
				leftBtn = null;
				rightBtn = cancelButton;
			}	else	{
				centerBtn = null;
				leftBtn = null;
				rightBtn = null;
			}
		} else if(phase == 2)	{
			centerBtn = null;
			leftBtn = null;
			rightBtn = null;
		}
	}
	
	/**
	 * Leaves cardList null, so cinitclone() must run before the screen is opened, drawn or ticked
	 * again.
	 */
	public static void clears() {
		cardList = null;
		selectedType = (byte)0;
		selectedId = 0;
		battleMode = false;
		pulseStep = 0;
		pulseUp = false;
	}
}
