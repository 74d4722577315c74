/*
 * Runs a selection screen where up to three party members stand on fixed slots next to a bobbing
 * mount, and the player picks one member to ride it and another to follow. Buttons created here
 * call back into onPointerPress with an action id: 0 for the start button, 1 retry, 2 cancel, 3
 * the confirm dialog's Ok, 4 the per-member slot buttons and 5 back. Those actions move phase from
 * 0 (nothing picked) to 1 (rider picked) to 2 (partner picked) and send the picks through
 * ServerPacketSender. enter must run first because it builds slotPositions and the buttons. After
 * that, reset advances each member's animation state every tick, updateAndDraw paints, and
 * useQuickSlot and handleSlotTouch move selectedSlot.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import app.game.com.dorverio.onepiece.text.LabelFont;

public final class BattleMenu extends Scene {
   /**
    * Slot under the cursor: 0 is the centre, 1 the left and 2 the right position in slotPositions.
    * A value at or past members.size() points at an empty slot.
    */
   private int selectedSlot;
   /**
    * Member i is drawn at slotPositions[i]. Because slotPositions has only three rows, enter needs
    * at most three members.
    */
   public static ObjectList members;
   private int[][] slotPositions;
   private Button startButton;
   private Button retryButton;
   private Button cancelButton;
   private Button backButton;
   /**
    * Slot and unit id of the first member picked in phase 0. Later packets pair this id with the
    * second pick.
    */
   public static byte chosenSlot;
   private static short chosenUnitId;
   /**
    * Arrange mode is entered through the confirm dialog (action 2 then action 3). In this mode the
    * start button only leaves the mode again.
    */
   private static boolean arrangeMode;
   private int tickCount = 0;
   private ObjectList slotButtons = new ObjectList();
   /**
    * Selection progress: 0 means nothing picked, 1 means the rider is picked and 2 means the
    * partner is picked.
    */
   private byte phase = 0;
   /**
    * One frame index per tick while a member is in state 2, so a jump lasts 15 ticks before the
    * member walks to the mount.
    */
   private int[] jumpFrames = new int[]{8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
   /**
    * x is screenWidth / 7 << 2, about four sevenths of the width; for a width of 240 that is 34 <<
    * 2 = 136.
    */
   private Fighter mount = new Fighter((short)0, Screen.screenWidth / 7 << 2, Screen.screenHeight - 105, 0, (byte)2);
   /**
    * Shared ping-pong state for the multi-frame selection cursor drawn in updateAndDraw.
    */
   private static int cursorFrame;
   private static boolean cursorRising;
   /**
    * Size of the touch rectangle around each slot, used by handleSlotTouch.
    */
   private int touchWidth = 40;
   private int touchHeight = 80;
   /**
    * bobOffset moves by bobStep every tick; dividing it by 10 gives the mount's vertical offset in
    * pixels.
    */
   private int bobStep = 4;
   private int bobOffset;

   static {
      Static.regClass(22);
      // cinitclone sets the static defaults, so calling it again restores the same starting state.
      cinitclone();
   }

   public static void cinitclone() {
      members = new ObjectList();
      chosenSlot = -1;
      chosenUnitId = 0;
      arrangeMode = false;
      cursorFrame = 0;
      cursorRising = true;
   }

   /**
    * Creates the scene lazily and keeps the single instance in GameCanvas.battleMenu.
    */
   public static BattleMenu getInstance() {
      if(GameCanvas.battleMenu == null) {
         GameCanvas.battleMenu = new BattleMenu();
      }

      return GameCanvas.battleMenu;
   }

   public final void markActive() {
      GameCanvas.nextState = 2;
   }

   /**
    * Dispatches on the action id the button was built with. Every action ends in
    * super.onPointerPress except action 4 with an out-of-range slot, which returns early.
    */
   public final void onPointerPress(int action, int slot) {
      switch(action) {
      case 0:
         if(arrangeMode) {
            arrangeMode = false;
            this.rebuildButtons();
            break;
         }

         EntitySpawn member;
         // A selection past the last member means an empty slot was picked, so UiManager is opened
         // with this scene instead.
         if(this.selectedSlot > members.size() - 1) {
            UiManager.getInstance().open(this);
         } else {
            member = (EntitySpawn)members.get(this.selectedSlot);
            // Members of team 1 are not animated; only their unit id is sent with a 1 byte.
            if(member.team == 1) {
               ServerPacketSender.getInstance().sendByteInt((byte)1, member.unitId);
            } else if(this.phase == 0) {
               chosenSlot = (byte)this.selectedSlot;
               chosenUnitId = member.unitId;
               member.state = 2;
               member.frameCounter = 0;
               this.phase = 1;
               this.rebuildButtons();
            } else if(this.phase == 1) {
               // Picking the already chosen unit again does nothing. Any other unit jumps and
               // moves the scene to phase 2.
               if(member.unitId != chosenUnitId) {
                  member.state = 2;
                  member.frameCounter = 0;
                  this.phase = 2;
                  member.caption = Strings.selectingText;
               }
            } else if(this.phase == 2) {
               // Phase 2 is reached again when reset fires the start button after the partner's
               // jump ends. Both unit ids are then sent.
               ServerPacketSender.getInstance().sendShortByteShort(chosenUnitId, (byte)1, member.unitId);
               ServerPacketSender.getInstance().sendByte((byte)3);
               GameCanvas.showMessage(Strings.battleMessage, false);
               Account.setCredentials(GameCanvas.battleScene.selected.getName(), GameCanvas.battleScene.actors.getName());
            }
         }
         break;
      case 1:
         GameCanvas.battleScene.enter();
         break;
      case 2:
         // In arrange mode, cancel is forwarded to action 4 for the current slot when not local;
         // outside arrange mode it asks for confirmation first.
         if(arrangeMode) {
            if(!GameCanvas.isLocal) {
               this.onPointerPress(4, this.selectedSlot);
            }
         } else {
            GameCanvas.showDialog(Strings.confirmMessage, new Button("Ok", 3, this), true);
         }
         break;
      case 3:
         arrangeMode = true;
         this.rebuildButtons();
         GameCanvas.clearPopups();
         break;
      case 4:
         // Action 4 stores the slot and sends the target's unit id with a 0 byte. An invalid slot
         // returns without reaching super.
         this.selectedSlot = slot;
         if(this.selectedSlot >= 0 && this.selectedSlot < members.size()) {
            EntitySpawn target = (EntitySpawn)members.get(this.selectedSlot);
            ServerPacketSender.getInstance().sendByteInt((byte)0, target.unitId);
            GameCanvas.showMessage(Strings.battleMessage, true);
            break;
         }

         return;
      case 5:
         // Back sends the chosen id with zero in place of a partner, then the same closing byte
         // and credentials as a full pick.
         ServerPacketSender.getInstance().sendShortByteShort(chosenUnitId, (byte)0, (short)0);
         ServerPacketSender.getInstance().sendByte((byte)3);
         Account.setCredentials(GameCanvas.battleScene.selected.getName(), GameCanvas.battleScene.actors.getName());
      }

      super.onPointerPress(action, slot);
   }

   public final void enter() {
      // Clears the shared soft-key slots; rebuildButtons fills them again for the current mode.
      centerSlot = null;
      leftSlot = null;
      rightSlot = null;
      spareSlot = null;
      this.phase = 0;
      arrangeMode = false;
      this.tickCount = 0;
      // Example with centerX 120 and screenHeight 320: slot 0 is at (120, 270), slot 1 at (60,
      // 280) and slot 2 at (180, 280).
      this.slotPositions = ChaseController.createIntPairs(3, 2);
      this.slotPositions[0][0] = Screen.centerX;
      this.slotPositions[0][1] = Screen.screenHeight - 50;
      this.slotPositions[1][0] = Screen.centerX - 60;
      this.slotPositions[1][1] = Screen.screenHeight - 40;
      this.slotPositions[2][0] = Screen.centerX + 60;
      this.slotPositions[2][1] = Screen.screenHeight - 40;
      this.startButton = new Button(Strings.startLabel, 0, this);
      this.retryButton = new Button(Strings.retryLabel, 1, this);
      this.retryButton = ItemBar.positionSlot(this.retryButton, 1);
      this.backButton = new Button(Strings.backLabel, 5, this);
      this.backButton = ItemBar.positionSlot(this.backButton, 0);
      // Outside local mode the back button takes slot position 2 instead of 0.
      if(!GameCanvas.isLocal) {
         this.backButton = ItemBar.positionSlot(this.backButton, 2);
      }

      this.cancelButton = new Button(Strings.cancelLabel, 2, this);
      this.cancelButton = ItemBar.positionSlot(this.cancelButton, 2);
      this.rebuildButtons();

      // Snaps each member to its slot, which undoes any walking or hopping left over from an
      // earlier visit.
      for(int i = 0; i < members.size(); ++i) {
         EntitySpawn member = (EntitySpawn)members.get(i);
         member.posX = this.slotPositions[i][0];
         member.posY = this.slotPositions[i][1];
      }

      BattleScene.player = null;
      if(GameCanvas.mapScreen == null) {
         GameCanvas.mapScreen = new Overlay();
      }

      // The map overlay is shown only when arriving from a screen other than the battle scene or
      // the UI manager.
      if(GameCanvas.currentScreen != GameCanvas.battleScene && GameCanvas.currentScreen != UiManager.getInstance()) {
         GameCanvas.mapScreen.show();
      }

      // Coming back from the battle scene resets the cursor to the centre; otherwise the previous
      // selection is kept.
      if(GameCanvas.currentScreen == GameCanvas.battleScene) {
         this.selectedSlot = 0;
      }

      this.mount.enabled = true;
      super.enter();
      GameCanvas.resetInput();
   }

   /**
    * Paints in layers: the map back and front, the header, the slot buttons, the free mount, the
    * slot contents and cursor, the map top, member sprites, and finally the right soft key on top.
    */
   public final void updateAndDraw(Canvas2 canvas) {
      try {
         // Exceptions from the overlay are swallowed so the rest of the frame still draws.
         if(GameCanvas.mapScreen != null) {
            GameCanvas.mapScreen.drawBack(canvas);
            GameCanvas.mapScreen.drawFront(canvas);
         }
      } catch (Exception e) {
         ;
      }

      canvas.drawSprite(ItemBar.headerSprite, Screen.centerX, LoginScreen2.topY / 2, 3);

      int i;
      Button button;
      for(i = 0; i < this.slotButtons.size(); ++i) {
         button = (Button)this.slotButtons.get(i);
         button.render(canvas, button.posX, button.posY);
      }

      if(this.mount.enabled) {
         this.mount.drawShots(canvas);
         this.mount.drawParts(canvas);
         this.mount.drawBody(canvas, GameCanvas.drawTick);
      }

      for(i = 0; i < 3; ++i) {
         if(i < members.size()) {
            EntitySpawn member = (EntitySpawn)members.get(i);
            member.drawBase(canvas, member.posX);
            // A member hopping onto the mount is lifted by jumpHeight. A mounted member instead
            // follows the mount's bob, which is bobOffset / 10.
            int drawY = member.posY - member.jumpHeight;
            if(member.mount != null) {
               member.mount.drawShots(canvas);
               member.mount.drawParts(canvas);
               drawY = member.posY - this.bobOffset / 10;
            }

            member.drawFrame(canvas, member.posX, drawY, member.facing, member.frame);
            if(member.mount != null) {
               member.mount.drawBody(canvas, GameCanvas.drawTick);
            }
         } else if(!arrangeMode) {
            canvas.drawSprite(Actor.shadowSprite, this.slotPositions[i][0] + 1, this.slotPositions[i][1], 3);
            // An empty slot 1 always shows the hint. An empty slot 2 shows it only when there are
            // exactly two members, so a lone member only has slot 1 offered next to it.
            if(i < 2 || members.size() > 1) {
               ItemBar.drawSlotBox(canvas, this.slotPositions[i][0] - 18, this.slotPositions[i][1] - 32, 36, 16, (byte)1, 4);
               LabelFont.drawText(canvas, Strings.slotHint, this.slotPositions[i][0], this.slotPositions[i][1] - 30, 2);
            }
         }

         // The cursor is drawn only when touch is supported.
         if(i == this.selectedSlot && GameCanvas.hasTouchSupport()) {
            if(arrangeMode) {
               canvas.drawSprite(ItemBar.pointerSprite, this.slotPositions[i][0], this.slotPositions[i][1] - 52, 3);
            } else {
               int arrowX = this.slotPositions[i][0];
               int arrowY = this.slotPositions[i][1] - 52;
               int frameX = arrowX;
               Canvas2 target = canvas;
               if(ItemBar.cursorFrames.frameCount == 1) {
                  // A single-frame cursor bounces up by frameCounter % 5, which is 0 to 4 pixels.
                  target.drawSprite(ItemBar.cursorFrames.image, frameX, arrowY - GameCanvas.frameCounter % 5, 3);
               } else {
                  // step the cursor animation back and forth through its frames
                  if(cursorRising) {
                     if(GameCanvas.frameCounter % 3 == 0) {
                        ++cursorFrame;
                     }

                     if(cursorFrame >= ItemBar.cursorFrames.frameCount - 1) {
                        cursorRising = false;
                     }
                  } else {
                     if(GameCanvas.frameCounter % 3 == 0) {
                        --cursorFrame;
                     }

                     if(cursorFrame <= 0) {
                        cursorRising = true;
                     }
                  }

                  // The frame index changes every third frame and turns around at 0 and frameCount
                  // - 1.
                  ItemBar.cursorFrames.drawFrame(cursorFrame, frameX, arrowY - 3, 0, 3, target);
               }
            }
         }
      }

      if(GameCanvas.mapScreen != null) {
         GameCanvas.mapScreen.drawTop(canvas);
      }

      // The second pass draws sprites and overlays above the map's top layer. Team 1 is tinted 6,
      // team 2 is tinted 3 and every other team uses 0.
      for(i = 0; i < members.size(); ++i) {
         if(i < members.size()) {
            EntitySpawn member = (EntitySpawn)members.get(i);
            byte tint = 0;
            if(member.team == 1) {
               tint = 6;
            } else if(member.team == 2) {
               tint = 3;
            }

            member.drawSprite(canvas, tint, -1);
            member.drawOverlay(canvas, tint);
            if(member.bubble != null) {
               member.bubble.render(canvas);
            }
         }
      }

      if(Scene.rightSlot != null) {
         Scene.rightSlot.render(canvas, Scene.rightSlot.posX, Scene.rightSlot.posY);
      }

   }

   /**
    * Per-tick update: it sorts the members, bobs the mount, rotates the timer captions and
    * advances each member's state machine.
    */
   public final void reset() {
      if(members.size() > 1) {
         GameMath.sortEntries(members);
      }

      // The mount is placed every tick with the current bob offset.
      this.mount.setPosition(Screen.screenWidth / 7 << 2, Screen.screenHeight - 105, this.bobOffset / 10, (byte)this.mount.moveDir);
      // the mount bobs between offsets -50 and 0, sometimes turning at random
      if(GameMath.nextInt(40) == 0) {
         if(GameMath.nextInt(2) == 0) {
            this.bobStep = 4;
         } else {
            this.bobStep = -4;
         }
      }

      // Starting from 0 with a step of 4, the offset reaches 4, then the step flips. The offset
      // therefore ranges from about -54 to 4, which is -5 to 0 pixels after dividing by 10.
      if(this.bobOffset > 0 && this.bobStep > 0) {
         this.bobStep = -4;
      } else if(this.bobOffset < -50 && this.bobStep < 0) {
         this.bobStep = 4;
      }

      this.bobOffset += this.bobStep;
      if(GameCanvas.mapScreen != null) {
         GameCanvas.mapScreen.update();
      }

      int i;
      // Every 100 ticks one slot, (tickCount / 100) % 3, gets a caption with its remaining time.
      // Example: at tick 300 slot 0 is checked.
      if(this.tickCount % 100 == 0) {
         i = this.tickCount / 100 % 3;
         if(i < members.size()) {
            EntitySpawn member;
            if((member = (EntitySpawn)members.get(i)).team == 1) {
               member.caption = (new StringBuffer(String.valueOf(Strings.timerLabel1))).append(" ").append(GameMath.formatDuration((int)member.remainingMillis)).toString();
            } else if(member.team == 2) {
               member.caption = (new StringBuffer(String.valueOf(Strings.timerLabel2))).append(" ").append(GameMath.formatDuration((int)member.remainingMillis)).toString();
            } else {
               // A member without a timer jumps tickCount ahead by 90, so the next slot is checked
               // 10 ticks later instead of 100.
               this.tickCount += 90;
            }
         }
      }

      // States: 0 is idle, 2 is jumping in place, 1 is walking to a point below the mount, and 5
      // is hopping onto the mount.
      for(i = 0; i < members.size(); ++i) {
         EntitySpawn member;
         (member = (EntitySpawn)members.get(i)).prevY = member.posY;
         member.applyGravity(14);
         member.updateAnimation();
         ++member.frameCounter;
         if(member.state == 0) {
            if(member.frameCounter > member.idleFrames.length - 1) {
               member.frameCounter = 0;
            }

            member.frame = member.idleFrames[member.frameCounter];
         } else if(member.state == 2) {
            // When the jump ends the member starts walking toward 10 pixels left of the mount and
            // 24 pixels below it.
            if(member.frameCounter > this.jumpFrames.length - 1) {
               member.frameCounter = 0;
               member.state = 1;
               member.targetX = this.mount.posX - 10;
               member.targetY = this.mount.posY + 24;
               if(this.phase == 2) {
                  // The partner's jump ending fires the start button (action 0) while in phase 2,
                  // which sends the picks.
                  this.startButton.fire();
               }
            } else {
               member.frame = this.jumpFrames[member.frameCounter];
            }
         } else if(member.state == 1) {
            if(member.frameCounter > member.walkFrames.length - 1) {
               member.frameCounter = 0;
            }

            member.frame = member.walkFrames[member.frameCounter];
            member.posX += member.velX;
            member.posY += member.velY;
            // Once within Manhattan distance 12 of the target, the hop starts. Its velocity is one
            // sixth of the remaining distance, to the seat in phase 1 or to 2 pixels higher
            // otherwise.
            if(Actor.manhattanDistance(member.posX, member.posY, member.targetX, member.targetY) < 12) {
               member.velX = 0;
               member.velY = 0;
               member.state = 5;
               if(this.phase == 1) {
                  member.velX = (this.mount.posX - 10 - member.posX) / 6;
                  member.velY = (this.mount.posY - member.posY) / 6;
               } else {
                  member.velX = (this.mount.posX - 10 - member.posX) / 6;
                  member.velY = (this.mount.posY - 2 - member.posY) / 6;
               }

               member.frameCounter = 0;
               member.facing = 2;
               member.moveDir = 2;
            } else {
               member.updateTarget();
            }
         } else if(member.state == 5) {
            member.posX += member.velX;
            member.posY += member.velY;
            member.frame = 60;
            // With frameCounter already incremented, jumpHeight runs 10, 12, 12, 7 and then resets
            // to 0 at frame 5. The velocity moves the member on five ticks, and the final snap
            // below covers whatever distance is left.
            if(member.frameCounter < 2) {
               member.jumpHeight = (member.frameCounter + 1) * 5;
            } else if(member.frameCounter == 2 || member.frameCounter == 3) {
               member.jumpHeight = 12;
            } else if(member.jumpHeight > 3) {
               member.jumpHeight = 12 - (member.frameCounter - 3) * 5;
            }

            if(member.frameCounter == 5) {
               member.jumpHeight = 0;
               member.state = 0;
               member.velX = 0;
               member.velY = 0;
               // The rider is seated on the mount. The free mount is disabled so it is drawn only
               // through its rider.
               if(this.phase == 1) {
                  member.posX = this.mount.posX - 10;
                  member.posY = this.mount.posY;
                  this.mount.enabled = false;
                  member.mount = this.mount;
                  if(members.size() > 1) {
                     member.caption = Strings.occupiedText;
                  }
               } else {
                  // The partner is placed 30 pixels left of the mount and 2 pixels above it.
                  member.posX = this.mount.posX - 30;
                  member.posY = this.mount.posY - 2;
               }

               // With only one member no second pick is possible, so the choice is sent as soon as
               // the rider lands.
               if(members.size() == 1) {
                  ServerPacketSender.getInstance().sendShortByteShort(chosenUnitId, (byte)0, member.unitId);
                  ServerPacketSender.getInstance().sendByte((byte)3);
                  GameCanvas.showMessage(Strings.battleMessage, false);
               }
               // The break ends the loop, so members after this one are not updated on this tick.
               break;
            }
         }
      }

      ++this.tickCount;
      // In phase 1 the cursor is pushed off invalid slots and off the rider's slot; for example,
      // with chosenSlot 0 a selection of 0 becomes 1.
      if(this.phase == 1 && members.size() > 1) {
         if(this.selectedSlot < 0 || this.selectedSlot >= members.size() || this.selectedSlot == chosenSlot) {
            ++this.selectedSlot;
         }
      }

   }

   /**
    * Key pairs 0 and 2 step the selection through slots in opposite orders. Phase 2 ignores all
    * input.
    */
   public final void useQuickSlot() {
      if(this.phase == 2) {
         return;
      }

      if(GameCanvas.isKeyPairPressed(0)) {
         // In phase 1 with the rider in slot 1, key 0 only moves from 2 to 0, so slot 1 is
         // skipped.
         if(this.phase == 1 && chosenSlot == 1) {
            if(this.selectedSlot == 2) {
               this.selectedSlot = 0;
            }
         } else if(this.selectedSlot == 0 || members.size() > 1) {
            if(this.selectedSlot == 0) {
               this.selectedSlot = 1;
            } else if(this.selectedSlot == 1) {
               this.selectedSlot = 2;
            } else if(this.selectedSlot == 2) {
               this.selectedSlot = 0;
            }
         }

         GameCanvas.clearKeyPair(0);
      } else if(GameCanvas.isKeyPairPressed(2)) {
         // This mirrors the key 0 branch: with the rider in slot 0, key 2 only moves from 1 to 2.
         if(this.phase == 1 && chosenSlot == 0) {
            if(this.selectedSlot == 1) {
               this.selectedSlot = 2;
            }
         } else if(this.selectedSlot == 1 || members.size() > 1) {
            if(this.selectedSlot == 0) {
               this.selectedSlot = 2;
            } else if(this.selectedSlot == 1) {
               this.selectedSlot = 0;
            } else if(this.selectedSlot == 2) {
               this.selectedSlot = 1;
            }
         }

         GameCanvas.clearKeyPair(2);
      }

      // Arrange mode limits the cursor to occupied slots; otherwise it covers all three positions.
      if(arrangeMode) {
         this.selectedSlot = ItemBar.clampOrWrap(this.selectedSlot, members.size() - 1, true);
      } else {
         this.selectedSlot = ItemBar.clampOrWrap(this.selectedSlot, 2, true);
      }

      super.useQuickSlot();
   }

   /**
    * Maps a pending touch to a slot, then lets the per-member buttons handle input.
    */
   public final void handleSlotTouch() {
      if(this.phase == 2) {
         return;
      }

      if(GameCanvas.touchPending) {
         for(int i = 0; i < this.slotPositions.length; ++i) {
            // The rectangle is 40 pixels wide, centred on the slot, and spans from 70 pixels above
            // the slot point to 10 pixels below it.
            if(GameCanvas.isPointInRect(this.slotPositions[i][0] - this.touchWidth / 2, this.slotPositions[i][1] - this.touchHeight + 10, this.touchWidth, this.touchHeight)) {
               // In arrange mode only occupied slots react, and they fire cancel (action 2), which
               // outside local mode forwards to action 4.
               if(arrangeMode) {
                  if(i < members.size()) {
                     this.selectedSlot = i;
                     this.cancelButton.fire();
                  }
               } else if(i <= members.size()) {
                  this.selectedSlot = i;
                  this.startButton.fire();
               }

               // Clearing the flag stops a second touch match and stops other handlers from using
               // the same touch.
               GameCanvas.touchPending = false;
               break;
            }
         }
      }

      for(int i = 0; i < this.slotButtons.size(); ++i) {
         ((Button)this.slotButtons.get(i)).handleInput();
      }

      super.handleSlotTouch();
   }

   /**
    * Fills the shared soft-key slots and the per-member buttons to match arrangeMode and phase.
    */
   private void rebuildButtons() {
      this.slotButtons.clear();
      int i;
      Button button;
      if(arrangeMode) {
         if(GameCanvas.hasTouchSupport()) {
            this.cancelButton = new Button(Strings.cancelLabel, 2, this);
            Scene.centerSlot = this.cancelButton;
         }

         this.startButton = new Button(Strings.readyLabel, 0, this);
         this.startButton = ItemBar.positionSlot(this.startButton, 2);
         Scene.rightSlot = this.startButton;
         Scene.leftSlot = this.retryButton;
         // Per-member slot buttons, 92 pixels above each member, exist only in local mode.
         if(GameCanvas.isLocal) {
            for(i = 0; i < members.size(); ++i) {
               EntitySpawn member = (EntitySpawn)members.get(i);
               button = new Button(Strings.slotLabel, 4, i, this);
               button.setup(member.posX, member.posY - 92, null, button.label);
               button.depth = 3;
               this.slotButtons.add(button);
            }
         }
      } else if(this.phase == 0) {
         this.startButton = new Button(Strings.startLabel, 0, this);
         if(GameCanvas.hasTouchSupport()) {
            Scene.centerSlot = this.startButton;
         }
      } else if(this.phase == 1) {
         // With a single member, phase 1 has no soft keys because the landing itself sends the
         // choice.
         if(members.size() > 1) {
            this.startButton = new Button(Strings.chooseLabel, 0, this);
            if(GameCanvas.hasTouchSupport()) {
               Scene.centerSlot = this.startButton;
            }

            Scene.leftSlot = null;
            Scene.rightSlot = this.backButton;
         } else {
            Scene.centerSlot = null;
            Scene.leftSlot = null;
            Scene.rightSlot = null;
         }
      } else if(this.phase == 2) {
         Scene.centerSlot = null;
         Scene.leftSlot = null;
         Scene.rightSlot = null;
      }

   }

   /**
    * members is left null, and the methods above read it without a null check, so cinitclone must
    * run before the scene is used again.
    */
   public static void clears() {
      members = null;
      chosenSlot = 0;
      chosenUnitId = 0;
      arrangeMode = false;
      cursorFrame = 0;
      cursorRising = false;
   }
}
