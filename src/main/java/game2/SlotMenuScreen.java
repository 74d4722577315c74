/*
 * Runs the three-slot character selection screen. onShow advances each tick: it sorts the slots,
 * moves the bobbing offset, posts status speech and steps every creature through idle, prepare,
 * walk and jump states, and update then paints everything in layers. Key and tap handlers move the
 * cursor and trigger Actors whose action ids onMouseDown handles. Those actions drive mode from 0
 * (browse) to 1 (first creature picked and moved onto the cursor sprite) to 2 (second pick
 * animating), and send the resulting requests through ServerPacketSender. The static fields are
 * shared across instances and are reset by cinitclone and clears.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.font.LabelFont;

public final class SlotMenuScreen extends Screen {
    private int cursor; // 0-2
    /**
     * Filled slots as Creature objects; index i is drawn at slotPositions[i], and indexes at or
     * beyond size() are empty slots.
     */
    public static ObjectList slots;

    // [x, y] for each of the 3 slots
    private int[][] slotPositions;

    // Buttons
    private Actor startButton;
    private Actor itemButton;
    private Actor upgradeButton;
    private Actor backButton;

    /**
     * Slot index and typeId of the first creature picked; selectedId is later sent together with
     * the second pick's typeId.
     */
    public static byte selectedSlot; // -1 by default
    private static short selectedId;
    /**
     * True while the confirm sub-menu is active, entered by action 3 and left by action 0.
     */
    private static boolean confirming;

    private int tick = 0;
    private ObjectList buttons = new ObjectList(); // list of Actors

    // 0 = selecting, 2 = selection animating
    private byte mode = 0;

    /**
     * Frame indexes for the 15-tick prepare animation, played by onShow while a creature's
     * actionState is 2.
     */
    private int[] spawnFrames;
    /**
     * Creature the picked character leaps onto; in mode 1 it becomes that character's pet and
     * stops drawing as a separate sprite.
     */
    private Fighter cursorSprite;
    private static int arrowFrame;
    /**
     * Direction of the ping-pong cursor arrow animation: true while arrowFrame counts up.
     */
    private static boolean arrowUp;

    /**
     * Tap box of each slot, centered on its x and reaching from 70 px above its y to 10 px below
     * it.
     */
    private int hitWidth = 40;
    private int hitHeight = 80;

    // Vertical bobbing offset
    private int scrollX;
    /**
     * Bobbing step, always 4 or -4.
     */
    private int scrollSpeed = 4;
	/**
	 * Resets the shared static state; unlike clears it sets selectedSlot to -1 and starts the
	 * arrow counting up.
	 */
	public static void cinitclone() {
		slots = new ObjectList();
		selectedSlot = -1;
		selectedId = 0;
		confirming = false;
		arrowFrame = 0;
		arrowUp = true;
	}
	static{
		Static.regClass(22);
		cinitclone();
	}
    
	/**
	 * Lazily creates the single instance and keeps it in GameCanvas.slotMenuScreen.
	 */
	public static SlotMenuScreen getInstance() {
		if (GameCanvas.slotMenuScreen == null) {
			GameCanvas.slotMenuScreen = new SlotMenuScreen();
		}
		return GameCanvas.slotMenuScreen;
	}
   public SlotMenuScreen() {
    	 this.spawnFrames  = new int[] { 8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
    	 // The cursor sprite sits at four sevenths of the screen width, computed as (width / 7) *
    	 // 4: on a 240-wide screen that is 34 << 2 = 136. It sits 105 px above the bottom.
    	 this.cursorSprite = new Fighter((short)0, GameConfig.screenWidth / 7 << 2, GameConfig.screenHeight - 105, 0, (byte)2);
    	 
    }
    public final void setState() {
        GameCanvas.transitionMode = 2;
    }

    /**
     * Dispatches Actor action ids: 0 is the main select step, 2 and 3 open and enter the confirm
     * sub-menu, 4 picks slot param and requests it, and 5 cancels the swap. Case 4 with an
     * out-of-range param returns without calling super.onMouseDown.
     */
    public final void onMouseDown(int action, int param) {
        switch(action) {
            case 0:
                if (confirming) {
                    confirming = false;
                    rebuildButtons(); // Restore buttons
                } else {
                    // Any cursor past the last filled slot opens character creation.
                    if (cursor > slots.size() - 1) { // Empty slot selected
                        CreateCharacterScreen.getInstance().enterFrom(this);
                    } else {
                        Creature2 reference = (Creature) slots.get(cursor);
                        // A creature with direction 1, which onShow labels as dead, only sends
                        // byte 1 with its typeId and is never picked.
                        if (reference.direction == 1) {
                             ServerPacketSender.getInstance().sendByteShort((byte) 1, reference.typeId);
                        } else if (mode == 0) {
                            selectedSlot = (byte) cursor;
                            selectedId = reference.typeId;
                            reference.actionState = 2;
                            reference.frameTick = 0;
                            mode = 1;
                            rebuildButtons();
                        } else if (mode == 1) {
                             // Picking the same typeId again does nothing; a different one starts
                             // its own animation and enters mode 2, which blocks input until
                             // onShow activates startButton.
                             if (reference.typeId != selectedId) {
                                 reference.actionState = 2;
                                 reference.frameTick = 0;
                                 mode = 2;
                                 reference.speech = Text.switchSpeech;
                             }
                        } else if (mode == 2) {
                            // Reached once the second creature's prepare animation ends and onShow
                            // activates startButton. It sends both typeIds, then byte 3, and
                            // snapshots the main screen data into PlayerState.
                            ServerPacketSender.getInstance().sendCooldownAction(selectedId, (byte) 1, reference.typeId);
                            ServerPacketSender.getInstance().sendByteValue((byte) 3);
                             GameCanvas.showPrompt(Text.loadingText,false);
                             PlayerState.update(GameCanvas.mainScreen.primaryData.snapshot(), GameCanvas.mainScreen.secondaryData.snapshot());
                        }
                    }
                }
                break;
            case 1: // Back to the main screen
                GameCanvas.mainScreen.enter();

                break;
            case 2:
                if (confirming) {
                     // Without pointer events there are no per-slot buttons, so the confirm key
                     // acts on the slot under the cursor through action 4.
                     if (!GameCanvas.hasPointerEvents) {
                         this.onMouseDown(4, cursor);
                     }
                } else {
                    // Outside the confirm sub-menu, the dialog's Ok Actor carries action 3, which
                    // enters it.
                    GameCanvas.showDialogFromMenu( Text.confirmPromptText, new Actor("Ok", 3, this), true);
                }
                break;
            case 3: // Confirmation accepted
                confirming = true;
                rebuildButtons();
                GameCanvas.closeAll();
                break;
            case 4:
                cursor = param;
                if (cursor >= 0 && cursor < slots.size()) {
                    Creature2 reference = (Creature) slots.get(cursor);
                    ServerPacketSender.getInstance().sendByteShort((byte) 0, reference.typeId);
                    GameCanvas.showPrompt(Text.loadingText,true);
                    break;
                }
                return;
            case 5:
                // Cancelling sends selectedId with flag 0 and a zero target.
                ServerPacketSender.getInstance().sendCooldownAction(selectedId, (byte) 0, (short) 0);
                ServerPacketSender.getInstance().sendByteValue((byte) 3);
                 PlayerState.update(GameCanvas.mainScreen.primaryData.snapshot(), GameCanvas.mainScreen.secondaryData.snapshot());
                break;
        }
        super.onMouseDown(action, param);
    }

    public final void enter() {
        // Soft buttons left over from the previous screen are cleared before rebuildButtons sets
        // the ones for mode 0.
        centerButton = null; leftButton = null; rightButton = null; lowerLeftButton = null;
        mode = 0;
        confirming = false;
        tick = 0;

        // Init positions
        slotPositions = MoveController.createGrid(3, 2);
        // Slot 0 is the middle one, 50 px above the bottom; slots 1 and 2 sit 60 px to either side
        // and 10 px lower.
        slotPositions[0][0] = GameConfig.centerX; slotPositions[0][1] = GameConfig.screenHeight - 50; // Mid
        slotPositions[1][0] = GameConfig.centerX - 60; slotPositions[1][1] = GameConfig.screenHeight - 40; // L
        slotPositions[2][0] = GameConfig.centerX + 60; slotPositions[2][1] = GameConfig.screenHeight - 40; // R

        startButton = new Actor( Text.selectText, 0, this);
        itemButton = new Actor( Text.backText, 1, this);
        itemButton = UiAssets.placeButton(itemButton, 1);
        backButton = new Actor( Text.cancelText, 5, this);
        backButton = UiAssets.placeButton(backButton, 0);
        if (!GameCanvas.hasPointerEvents) backButton = UiAssets.placeButton(backButton, 2);

        upgradeButton = new Actor( Text.upgradeText, 2, this);
        upgradeButton = UiAssets.placeButton(upgradeButton, 2);

        rebuildButtons();

        // Filled slots are snapped back to their home positions, undoing any walk or jump from a
        // previous visit.
        for (int i = 0; i < slots.size(); i++) {
            Creature2 fighter = (Creature) slots.get(i);
            fighter.posX = slotPositions[i][0]; fighter.posY = slotPositions[i][1];
        }

        GameCanvas.current = null;
        if (GameCanvas.dialog == null) GameCanvas.dialog = new Dialog2();
        // The dialog is reset unless the screen is returning from the main screen or from
        // character creation.
        if (GameCanvas.screen != GameCanvas.mainScreen && GameCanvas.screen != CreateCharacterScreen.getInstance()) {
            GameCanvas.dialog.reset();
        }
        // The cursor is only reset when coming from the main screen, so returning from character
        // creation keeps the chosen slot.
        if (GameCanvas.screen == GameCanvas.mainScreen) {
            cursor = 0;
        }

        cursorSprite.active = true;
        super.enter();
        GameCanvas.resetInput();
    }

    /**
     * Paints back to front: dialog background, title, Actor buttons, cursor sprite, each slot's
     * shadow, pet and body, the cursor marker, dialog foreground, then name tags, levels and
     * speech bubbles, and finally the right soft button on top. Exceptions from painting the
     * dialog are swallowed so the rest still draws.
     */
    public final void update(Graphics2 g) {
        try {
            if (GameCanvas.dialog != null) {
                GameCanvas.dialog.paintBackground(g);
                GameCanvas.dialog.paintContent(g);
            }
        } catch (Exception ex) {
        }

		g.drawImage(UiAssets.titleImage, GameConfig.centerX, LoginScreen.panelTop / 2, 3);

		for(int index = 0; index < this.buttons.size(); ++index) {
            final Actor button = (Actor) this.buttons.get(index);
            button.update(g, button.anchorX, button.anchorY);
        }

        if (this.cursorSprite.active) {
            this.cursorSprite.drawLayerBack(g);
            this.cursorSprite.drawWeaponOverlay(g);
            this.cursorSprite.drawBodyAndEffects(g,GameCanvas.nightFlag);
        }

        for (int i = 0; i < 3; i++) {
            if (i < slots.size()) {
                Creature2 reference = (Creature) slots.get(i);
                reference.drawShadowAt(g, reference.posX);

                // Draw
                int drawY = reference.posY - reference.jumpHeight;
                // A creature with a pet rides it, so its y follows the bobbing offset instead of
                // jumpHeight: a scrollX of -40 draws it 4 px below posY.
                if (reference.pet != null) {
                     reference.pet.drawLayerBack(g); // Pet behind
                     reference.pet.drawWeaponOverlay(g);
                     drawY = reference.posY - scrollX / 10;
                }
                reference.drawSideFrame(g, reference.posX, drawY, reference.facingDir, reference.frame);
                if (reference.pet != null) {
                     reference.pet.drawBodyAndEffects(g,GameCanvas.nightFlag); // Pet front
                }
            } else if (!confirming) {
                 // Empty slot
                  g.drawImage(Creature2.shadowImage1, slotPositions[i][0] + 1, slotPositions[i][1], 3);
                 // The third empty label only appears once at least two slots are filled. This
                 // matches key navigation, which with one or no filled slots only reaches slots 0
                 // and 1.
                 if (i < 2 || slots.size() > 1) {
					 UiAssets.drawBox(g, slotPositions[i][0] - 18, slotPositions[i][1] - 32, 36, 16, (byte) 1,4);
					 LabelFont.drawString(g, Text.emptySlotText, slotPositions[i][0], slotPositions[i][1] - 30, 2);
				 }
			}
			if (i == cursor && GameCanvas.canShowMenu()) {
				if (confirming) {
					g.drawImage(UiAssets.markerImage, slotPositions[i][0], slotPositions[i][1] - 52, 3);
				} else {
					// Animated cursor arrow
					int arrowX = slotPositions[i][0];
					int arrowY = slotPositions[i][1] - 52;

					int drawX = arrowX;
					Graphics2 gRef = g;
					// A one-frame arrow bobs by frameCounter % 5, from 0 to 4 px up. Otherwise
					// arrowFrame moves one step every third frame and reverses at 0 and at
					// frameCount - 1.
					if (UiAssets.cursorArrow.frameCount == 1) {
						gRef.drawImage(UiAssets.cursorArrow.image, drawX, arrowY - GameCanvas.frameCounter % 5, 3);
					} else {
						if (arrowUp) {
							if (GameCanvas.frameCounter%3 == 0) ++arrowFrame;
							if (arrowFrame >= UiAssets.cursorArrow.frameCount - 1) arrowUp = false;
						} else {
							if (GameCanvas.frameCounter%3 ==  0) --arrowFrame;
							if (arrowFrame <= 0) arrowUp = true;
						}
						UiAssets.cursorArrow.drawFrame(arrowFrame, drawX, arrowY - 3, 0, 3, gRef);
					}
				}
			}
        }

        if (GameCanvas.dialog != null) {
            GameCanvas.dialog.paintForeground(g);
        }

        // Draw names / levels overlay
        for (int i = 0; i < slots.size(); i++) {
            if (i < slots.size()) {
                Creature2 reference = (Creature) slots.get(i);
                int state = 0;
                // Directions 1 and 2 map to name tag states 6 and 3, the same cases onShow labels
                // with dead and boxed text.
                if (reference.direction == 1) state = 6;
                else if (reference.direction == 2) state = 3;

                // Name Tag
                reference.drawNameTag(g, (byte) state, -1);
                reference.drawLevel(g, (byte) state);
                if(reference.speechBubble != null) reference.speechBubble.draw(g);
            }
        }
        
        if (rightButton != null) rightButton.update(g, rightButton.anchorX, rightButton.anchorY);
    }

    /**
     * Per-tick logic. The slots are sorted with MathUtil.sort before indexes are mapped to
     * positions, and the cursor sprite is respawned at its fixed spot with the current bobbing
     * offset.
     */
    public final void onShow() {
        // Sort slots
        if (slots.size() > 1) {
            MathUtil.sort(slots);
        }

        cursorSprite.respawn(GameConfig.screenWidth / 7 << 2, GameConfig.screenHeight - 105, scrollX / 10, (byte) cursorSprite.moveDir);

        // Bobbing offset: random direction flips, bounded to [-50, 0]
        // There is a 1 in 40 chance per tick to pick a new random direction. After that, the
        // bounds below force a turn at 0 and at -50.
        if (MathUtil.randomBelow(40) == 0) {
            if (MathUtil.randomBelow(2) == 0) {
                this.scrollSpeed = 4;
            } else {
                this.scrollSpeed = -4;
            }
        }
        // Each check happens before the step, so stepping by 4 from 0, scrollX reaches 4 before
        // turning down and -52 before turning up.
        if (this.scrollX > 0 && this.scrollSpeed > 0) {
            this.scrollSpeed = -4;
        } else if (this.scrollX < -50 && this.scrollSpeed < 0) {
            this.scrollSpeed = 4;
        }
        this.scrollX = this.scrollX + this.scrollSpeed;

        if (GameCanvas.dialog != null) {
            GameCanvas.dialog.update();
        }

        // Status speech, one slot every 100 ticks
        int iStat = 0;
        Creature2 th_cfp;
        // A slot that is neither dead nor boxed adds 90 to tick, so the next slot is checked
        // sooner. At tick 200 slot 2 is checked; if it is healthy, tick becomes 291 after the
        // increment and slot 0 is checked at 300, 9 ticks later instead of 99.
        if (this.tick % 100 == 0) {
            iStat = this.tick / 100 % 3;
             if (iStat < slots.size()) {
                 th_cfp = (Creature) slots.get(iStat);
                 if (th_cfp.direction == 1) {
                     th_cfp.speech = new StringBuffer(String.valueOf(Text.deadText))
                            .append(" ").append(MathUtil.formatTime((int) th_cfp.flyTimer)).toString();
                 } else if (th_cfp.direction == 2) {
                     th_cfp.speech = new StringBuffer(String.valueOf(Text.boxedText))
                            .append(" ").append(MathUtil.formatTime((int) th_cfp.flyTimer)).toString();
                 } else {
                     this.tick += 90;
                 }
             }
        }
        for (int i = 0; i < slots.size(); i++) {
            iStat = i;
            th_cfp = (Creature) slots.get(iStat);
            th_cfp.spawnDelay = th_cfp.posY;
            th_cfp.updateSpeech(14);
            th_cfp.updateFacing();
            // frameTick is advanced before the state checks, so a state that resets it to 0 sees 1
            // on its first handled tick.
            th_cfp.frameTick++;

            if (th_cfp.actionState == 0) {
                // Idle 
                if (th_cfp.frameTick > th_cfp.idleFrames.length - 1) {
                    th_cfp.frameTick = 0;
                }
                th_cfp.frame = th_cfp.idleFrames[th_cfp.frameTick];
            } else if (th_cfp.actionState == 2) {
                // Leap prepare
                if (th_cfp.frameTick > this.spawnFrames.length - 1) {
                    th_cfp.frameTick = 0;
                    th_cfp.actionState = 1; // Go walking state
                    th_cfp.targetX = cursorSprite.posX - 10;
                    th_cfp.targetY = cursorSprite.posY + 24;
                    if (this.mode == 2) {
                         startButton.activate();
                    }
                } else {
                    th_cfp.frame = this.spawnFrames[th_cfp.frameTick];
                }
            } else if (th_cfp.actionState == 1) {
                // Walking
                if (th_cfp.frameTick > th_cfp.walkFrames.length - 1) {
                    th_cfp.frameTick = 0;
                }
                th_cfp.frame = th_cfp.walkFrames[th_cfp.frameTick];
                th_cfp.posX += th_cfp.velX;
                th_cfp.posY += th_cfp.velY;
                // Within 12 px of the target the walk ends in a jump. Its per-tick velocity is a
                // sixth of the distance to the landing spot, which is 2 px higher outside mode 1:
                // a spot 60 px away gives 10 per tick.
                if (Creature2.distance(th_cfp.posX, th_cfp.posY, th_cfp.targetX, th_cfp.targetY) < 12) {
                    // Reached target -> jump
                    th_cfp.velX = 0;
                    th_cfp.velY = 0;
                    th_cfp.actionState = 5;
                    
                    if (this.mode == 1) {
                        th_cfp.velX = (cursorSprite.posX - 10 - th_cfp.posX) / 6;
                        th_cfp.velY = (cursorSprite.posY - th_cfp.posY) / 6;
                    } else {
                        th_cfp.velX = (cursorSprite.posX - 10 - th_cfp.posX) / 6;
                        th_cfp.velY = (cursorSprite.posY - 2 - th_cfp.posY) / 6;
                    }
                    th_cfp.frameTick = 0;
                    th_cfp.facingDir = 2;
                    th_cfp.moveDir = 2;
                } else {
                    th_cfp.updatePathing();
                }
            } else if (th_cfp.actionState == 5) {
                // Jumping
                th_cfp.posX += th_cfp.velX;
                th_cfp.posY += th_cfp.velY;
                th_cfp.frame = 60;
                // Traced from frameTick 1, the heights are 10, 12, 12 and 7, and at 5 the landing
                // branch sets 0. Five steps of a sixth of the distance stop short, so landing
                // snaps the position.
                if (th_cfp.frameTick < 2) {
                    th_cfp.jumpHeight = (th_cfp.frameTick + 1) * 5; // Ascending
                } else if (th_cfp.frameTick == 2 || th_cfp.frameTick == 3) {
                    th_cfp.jumpHeight = 12; // Apex
                } else if (th_cfp.jumpHeight > 3) {
                    th_cfp.jumpHeight = 12 - (th_cfp.frameTick - 3) * 5; // Descending
                }

                if (th_cfp.frameTick == 5) {
                    // Landed
                    th_cfp.jumpHeight = 0;
                    th_cfp.actionState = 0; // Back to idle
                    th_cfp.velX = 0;
                    th_cfp.velY = 0;

                    // In mode 1 the creature lands on the cursor sprite and takes it as its pet,
                    // which makes update draw it with the bobbing offset.
                    if (this.mode == 1) {
                        th_cfp.posX = cursorSprite.posX - 10;
                        th_cfp.posY = cursorSprite.posY;
                        cursorSprite.active = false;
                        th_cfp.pet = cursorSprite;
                        if (slots.size() > 1) {
                             th_cfp.speech = Text.landedSpeech;
                        }
                    } else {
                        th_cfp.posX = cursorSprite.posX - 30;
                        th_cfp.posY = cursorSprite.posY - 2;
                    }
                    // With a single filled slot there is no second pick, so the landing sends the
                    // request with selectedId and this creature's typeId right away.
                    if (slots.size() == 1) {
                         ServerPacketSender.getInstance().sendCooldownAction(selectedId, (byte) 0, th_cfp.typeId);
                         ServerPacketSender.getInstance().sendByteValue((byte) 3);
                         GameCanvas.showPrompt(Text.loadingText,false);
                    }
                    // break leaves the slot loop, so later slots skip their update on the tick a
                    // creature lands.
                    break;
                }
            }
        }
        tick++;  
       
        // In mode 1 the cursor is pushed off the picked slot, and off any index outside the filled
        // slots, by one step per tick.
        if (this.mode == 1 && slots.size() > 1) {
            if (cursor < 0 || cursor >= slots.size() || cursor == selectedSlot) {
                 ++cursor;
            }
        }
    }

    /**
     * Action group 0 steps the cursor 0→1→2→0 and group 2 steps it backwards. With at most one
     * filled slot, group 0 only moves from 0 and group 2 only from 1, which keeps the cursor on
     * slot 0 or the first empty slot. In mode 1, group 0 only moves 2→0 when slot 1 is picked, and
     * group 2 only moves 1→2 when slot 0 is picked.
     */
    public final void handleKeyButtons() {
        if (mode == 2) return; // No input while animating

        if (GameCanvas.isActionGroupHeld(0)) {
             if (mode == 1 && selectedSlot == 1) {
                 if (cursor == 2) cursor = 0;
             } else if (cursor == 0 || slots.size() > 1) {
                 if (cursor == 0) cursor = 1;
                 else if (cursor == 1) cursor = 2;
                 else if (cursor == 2) cursor = 0;
             }
             GameCanvas.releaseActionGroup(0);
        } else if (GameCanvas.isActionGroupHeld(2)) {
             if (mode == 1 && selectedSlot == 0) {
                 if (cursor == 1) cursor = 2;
             } else if (cursor == 1 || slots.size() > 1) {
                  if (cursor == 0) cursor = 2;
                  else if (cursor == 1) cursor = 0;
                  else if (cursor == 2) cursor = 1;
             }
             GameCanvas.releaseActionGroup(2);
        }

        // The bound is the last filled index while confirming, since only filled slots can be
        // acted on, and 2 otherwise, so empty slots stay reachable.
        if (confirming) {
             cursor = UiAssets.wrapIndex(cursor, slots.size() - 1, true);
        } else {
             cursor = UiAssets.wrapIndex(cursor, 2, true);
        }

        super.handleKeyButtons();
    }

    /**
     * A tap inside a slot's box selects that slot and activates a button. While confirming, only
     * filled slots count and upgradeButton is used; otherwise filled slots and the first empty one
     * count and startButton is used. Slot 0 at (cx, H-50) covers x from cx-20 to cx+20 and y from
     * H-120 to H-40.
     */
    public final void handleClick() {
        if (mode == 2) return;

        if (GameCanvas.tapped) {
             for (int i = 0; i < slotPositions.length; i++) {
                 int sx = slotPositions[i][0] - hitWidth / 2;
                 int sy = slotPositions[i][1] - hitHeight + 10; // Offset
                 if (GameCanvas.isPointInRect(sx, sy, hitWidth, hitHeight)) {
                     if (confirming) {
                         if (i < slots.size()) {
                             cursor = i;
                             upgradeButton.activate();
                         }
                     } else {
                         if (i <= slots.size()) {
                             cursor = i;
                             startButton.activate();
                         }
                     }
                     GameCanvas.tapped = false;
                     break;
                 }
             }
        }

        for (int i = 0; i < this.buttons.size(); ++i) {
			final Actor button = (Actor) this.buttons.get(i);
            button.handleInput();
        }
        super.handleClick();
    }
    

    /**
     * Rebuilds the Actor list and the soft buttons for the current mode and confirm state.
     */
    private void rebuildButtons() {
        buttons.clear();
        if (confirming) {
            if (GameCanvas.canShowMenu()) {
                upgradeButton = new Actor( Text.upgradeText, 2, this);
                centerButton = upgradeButton;
            }
            startButton = new Actor( Text.confirmText, 0, this);
            startButton = UiAssets.placeButton(startButton, 2);
            rightButton = startButton;
            leftButton = itemButton;
             // With pointer events each filled slot gets an Actor 92 px above it, with action id 4
             // and its index as parameter, matching onMouseDown's case 4.
             if (GameCanvas.hasPointerEvents) { // One button above each slot
                 for(int i=0; i<slots.size(); i++) {
                     Creature2 reference = (Creature) slots.get(i);
                     Actor btn = new Actor( Text.slotActionText, 4, i, this);
                     btn.layout(reference.posX, reference.posY - 92, null, btn.name);
                     btn.stackCount = 3;
                     buttons.add(btn);
                 }
             }
        } else {
            if (mode == 0) {
                startButton = new Actor( Text.selectText, 0, this);
                if (GameCanvas.canShowMenu()) centerButton = startButton;
            } else if (mode == 1) {
                 // With more than one slot, mode 1 shows Next in the center and the cancel button
                 // (action 5) on the right. With one slot there is nothing to pick next, so all
                 // soft buttons are hidden while the landing sends the request.
                 if (slots.size() > 1) {
                     startButton = new Actor( Text.nextText, 0, this);
                     if (GameCanvas.canShowMenu()) centerButton = startButton;
                     leftButton = null; rightButton = backButton;
                 } else {
                     centerButton = null; leftButton = null; rightButton = null;
                 }
            } else if (mode == 2) {
                 centerButton = null; leftButton = null; rightButton = null;
            }
        }
    }
    /**
     * Drops the slot list and resets the other statics. Unlike cinitclone it sets selectedSlot to
     * 0 and arrowUp to false, and slots stays null until cinitclone runs again.
     */
    public static void clears() {
    	slots = null;
        selectedSlot = 0;
        selectedId = 0;
        confirming = false;
        arrowFrame = 0;
        arrowUp = false;

    }
}
