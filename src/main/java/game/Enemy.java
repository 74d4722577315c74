/*
 * Runs one server-driven map enemy per frame: update ticks the cooldown, forces death when hp
 * stays at zero, moves by velocity, pulls queued ChaseAi orders and polls the shared template
 * cache. moveHorizontal and moveVertical switch it between idle (state 0) and walking (state 1)
 * around its spawn point, while state 4 is death, handled by updateDead's sliding knockback and
 * checkRespawn's timed revive. Orders enter statusList through receiveSkill, become chaseAi in
 * advancePath, are steered by hasWeaponEffect and handed to BattleScene by deliverOrder. The
 * static templateCache must be built by cinitclone before getTemplate runs.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import game.com.silvershield.onepiece.ObjectTable;

public class Enemy extends Character {
   public int typeId3;
   public byte category;
   /**
    * Shared by every enemy and keyed by the decimal string of typeId3; the static initializer
    * creates it and clears nulls it.
    */
   public static ObjectTable templateCache;
   public boolean pathQueued;
   public boolean jumping;
   public ActorList     trail;
   public int sightRange;
   public int attackRange;
   public int pauseTimer;
   public int deathDelay;
   /**
    * Denominator of the 1-in-N random checks that end or start a walk in moveHorizontal when the
    * hero is not near; defaults to 24.
    */
   public int huntChance;
   public int idleTicks;
   public int deathTimer;
   /**
    * Milliseconds an order may chase after pathStartTime before hasWeaponEffect fires it
    * regardless of distance.
    */
   public int timeoutMs;
   public int prevHomeX;
   public int prevHomeY;
   public boolean templateLoaded;
   public boolean fallen;
   public int fallVelocity;
   public int fallDrift;
   public int effectKind;
   public int hitTimer;
   public boolean offScreen;
   public int slot;
   /**
    * Seconds after death before checkRespawn revives the enemy; zero or less marks it offScreen
    * instead.
    */
   public int respawnTime;
   public int walkSpeed;
   private ActorList overlays;
   /**
    * Frames spent in the current idle or walk state; every state switch resets it to zero.
    */
   private long stateTicks;
   /**
    * Frame time when the enemy entered state 4, measured by checkRespawn against respawnTime.
    */
   private long lastActionTime;
   /**
    * While positive, moveHorizontal holds the enemy idle and counts this down by one per frame.
    */
   private long pauseCount;
   public long pathStartTime;
   /**
    * Starting length of the knockback pause cycle in updateDead; each time pauseTimer runs out it
    * shrinks by 2.
    */
   private int pauseLength;
   /**
    * Frames spent with hp at zero outside state 4; past 20 it forces the death state.
    */
   private int idleCounter;

   static {
      // Registers the class and builds templateCache, so getTemplate works as soon as the class is
      // loaded.
      Static.regClass(26);
      cinitclone();
   }

   public Enemy() {
      this.pathQueued = false;
      this.jumping = false;
      this.trail = new ActorList();
      this.overlays = new ActorList();
      this.huntChance = 24;
      this.idleCounter = 0;
   }

   /**
    * The target becomes the previous home position too, and kind 1 is set for map enemies.
    */
   public Enemy(short typeId, int targetX, int targetY) {
      this.pathQueued = false;
      this.jumping = false;
      this.trail = new ActorList();
      this.overlays = new ActorList();
      this.huntChance = 24;
      this.idleCounter = 0;
      this.typeId = typeId;
      this.targetX = targetX;
      this.targetY = targetY;
      this.prevHomeX = targetX;
      this.prevHomeY = targetY;
      this.kind = 1;
   }

   /**
    * Returns null while the template is missing or not yet loaded, so callers must retry later;
    * element 1 builds a Monster, any other value an AnimatedEntity.
    */
   public static Enemy create(short typeId, int posX, int posY, short typeId3) {
      MonsterInfo data;
      if((data = getTemplate((int)typeId3)) != null && data.loaded) {
         return (Enemy)((data.element == 1)?new Monster(typeId, posX, posY, data)
                                             :new AnimatedEntity(typeId, posX, posY, data));
      } else {
         return null;
      }
   }

   /**
    * Draws a three-frame looping status icon only for effectKind 1 or 2; effectKind 2 at
    * frameCounter 7 picks frame 3 + (7 / 3) % 3 = 5.
    */
   public final void drawNameTag(Canvas2 g, int offsetY) {
      if(!hidden) {
         if(this.effectKind == 1 || this.effectKind == 2) {
            int shift = 0;
            // Slot 1 enemies shift the icon 2 pixels, mirrored to -2 when moveDirection is 2.
            if(this.slot == 1) {
               shift = 2;
               if(this.moveDirection == 2) {
                  shift = -2;
               }
            }

            PanelSkin.statusSprite.drawFrame((this.effectKind - 1) * 3
                                    + GameState.frameCounter / 3 % 3,
                                posX + shift, posY + offsetY, 0, 3, g);
         }
      }
   }

   public void update() {
      // The cooldown stops at -1, the same value revive sets.
      if(this.cooldown >= 0) {
         --this.cooldown;
      }

      // A fallen enemy is pinned to state 4 and its death time restamped, even if something else
      // changed the state.
      if(this.fallen && state != 4) {
         state      = 4;
         this.lastActionTime = GameState.lastFrameTime;
      }

      // Only pulls the next queued order when none is running, so orders are executed one at a
      // time.
      if(chaseAi == null) {
         this.advancePath();
      }

      // With hp at zero but no death state yet, the enemy waits 21 frames before being forced into
      // state 4.
      if(hp <= 0) {
         if(state != 4) {
            ++this.idleCounter;
         }

         if(this.idleCounter > 20) {
            state               = 4;
            this.lastActionTime = GameState.lastFrameTime;
            this.idleCounter   = 0;
         }
      }

      // Velocity is applied after the order and death checks, so a halted enemy does not drift
      // this frame.
      posX += velocityX;
      posY += velocityY;
      Enemy self = this;
      // Until its spawn has been read (leavesTracks), its type id is reported at most every 5
      // seconds, checked on every 20th frame.
      if(!self.leavesTracks && GameState.frameCounter % 20 == 0
                 && (GameState.lastFrameTime - self.lastHitTime) / 1000L > 5L) {
         self.lastHitTime = GameState.lastFrameTime;
         PacketSender.getInstance().sendSkillId(self.typeId);
      }

      MonsterInfo data;
      // Short-circuit keeps getTemplate, and its possible server request, to every 20th frame
      // until the template is loaded.
      if(!self.templateLoaded && GameState.frameCounter % 20 == 0 && (data = getTemplate(self.typeId3)).loaded) {
         self.refresh(data);
      }

      // Effects, attachments and speech follow the position set above.
      this.updateEffects();
      this.updateAttachments();
      this.updateSpeech(this.speechOffset);
   }

   /**
    * Only in idle or walking state: within three tiles the enemy turns toward the hero, and if
    * closer than 24 pixels while idle it targets a point 24 pixels away on the side opposite the
    * hero.
    */
   public final void faceHero() {
      if(state == 1 || state == 0) {
         int distance;
         if((distance = Character.distance(posX, posY, BattleScene.hero.posX,
                                                      BattleScene.hero.posY))
                        < TileMap.tileSize * 3) {
            if(posX < BattleScene.hero.posX) {
               moveDirection = 2;
            } else {
               moveDirection = 0;
            }
         }

         if(distance < 24 && state == 0) {
            if(posX < BattleScene.hero.posX) {
               targetX = posX - 24;
            } else {
               targetX = posX + 24;
            }
         }

      }
   }

   /**
    * Ages each trail particle by one per update and drops it once age / 2 exceeds 2, that is from
    * age 6 on.
    */
   public final void updateTrail() {
      for(int i = 0; i < this.trail.size(); ++i) {
         Particle particle;
         ++(particle = (Particle)this.trail.get(i)).age;
         if(particle.age / 2 > 2) {
            this.trail.remove(particle);
            // Steps back after removal so the element that slid into index i is not skipped.
            --i;
         }
      }

      // New particles spawn only in path mode 4, without low graphics, while walking and on every
      // third frameIndex, placed at the next position.
      if(TileMap.pathMode == 4 && !GameState.lowGraphic && state == 1
                 && frameIndex % 3 == 0) {
         Particle particle;
         (particle = new Particle(posX + velocityX,
                                      posY + velocityY)).transform = facing == 2
                                                            ? 2
                                                            : 0;
         this.trail.add(particle);
      }
   }

   /**
    * Takes the head of statusList as the running order, remembers its target, halts and stamps
    * pathStartTime for the hasWeaponEffect timeout.
    */
   public final void advancePath() {
      if(this.statusList.size() > 0) {
         chaseAi = (ChaseAi)this.statusList.get(0);
         lastTarget = chaseAi.target;
         this.halt();
         this.statusList.removeAt(0);
         this.pathStartTime = GameState.lastFrameTime;
         // Orders queued through receiveSkill set pathQueued, so only other orders fire at once
         // with the current skill.
         if(!this.pathQueued) {
            chaseAi.actionConfig = currentSkill;
            this.useSkill(chaseAi.actionConfig, chaseAi.actionGroup);
         }
      }

   }

   /**
    * On a cache miss a new entry is stamped with the current frame time, stored and requested from
    * the server, so the fresh entry never trips the 20 second resend on the same call.
    */
   public static MonsterInfo getTemplate(int typeId3) {
      MonsterInfo data;
      if((data = (MonsterInfo)templateCache.get(new StringBuffer()
                                                   .append(typeId3).toString()))
                  == null) {
         (data = new MonsterInfo(typeId3)).lastUpdate = GameState.lastFrameTime;
         templateCache.put(new StringBuffer().append(typeId3).toString(), data);
         PacketSender.getInstance().sendByteShortG((byte)1, (short)typeId3);
      }

      // ask the server again once the cached entry is older than 20 seconds
      if((GameState.lastFrameTime - data.lastUpdate) / 1000L > 20L) {
         PacketSender.getInstance().sendByteShortG((byte)1,(short)typeId3);
      }

      return data;
   }

   /**
    * Leashes the enemy to its spawn: beyond 1.5 times sightRange (90 pixels for sightRange 60) it
    * walks home, and whenever both it and its spawn are off screen it teleports home instead.
    */
   public final void moveHorizontal() {
      if(Character.distance(posX, posY, spawnX, spawnY)
              > this.sightRange + this.sightRange / 2) {
         if(!Character.isVisible(this) && !Character.isOnScreen(spawnX, spawnY, halfWidth, height)) {
            posX = this.spawnX;
            posY = this.spawnY;
            targetX = this.spawnX;
            targetY = this.spawnY;
            return;
         }

         targetX = this.spawnX;
         targetY = this.spawnY;
         this.stepTowardTarget();
      } else {
         if(!Character.isVisible(this) && !Character.isOnScreen(spawnX, spawnY, halfWidth, height)) {
            posX = this.spawnX;
            posY = this.spawnY;
            targetX = this.spawnX;
            targetY = this.spawnY;
            return;
         }

         // The rest runs a random idle/walk cycle whose timing depends on whether the hero is
         // within 50 pixels of the next position.
         ++this.stateTicks;
         if(state != 4) {
            if(this.pauseCount > 0L) {
               this.stateTicks = 0L;
               state = 0;
               velocityX = 0;
               velocityY = 0;
               --this.pauseCount;
            } else if(Character.distance(posX + velocityX, posY + velocityY, BattleScene.hero.posX, BattleScene.hero.posY) < 50) {
               if(state == 1) {
                  // Near the hero a walk ends after a third of idleTicks with a 1-in-20 chance, or
                  // as soon as the next step would reach the leash edge, sightRange minus
                  // walkSpeed.
                  if(this.stateTicks > this.idleTicks / 3 && MathUtil.randomBelow(20) == 0 || Character.distance(posX + velocityX, posY + velocityY, this.spawnX, this.spawnY) >= this.sightRange - walkSpeed) {
                     this.stateTicks = 0L;
                     state = 0;
                     velocityX = 0;
                     velocityY = 0;
                     if(posX > BattleScene.hero.posX) {
                        facing = 0;
                     } else {
                        facing = 2;
                     }
                  }
               } else if(state == 0 || MathUtil.randomBelow(30) == 0) {
                  velocityX = 0;
                  velocityY = 0;
                  if(this.stateTicks > this.idleTicks) {
                     this.stateTicks = 0L;
                     state = 1;
                     facing = MathUtil.randomBelow(4);
                     this.getPartSpriteForMode(walkSpeed - 2);
                  }

                  if(posX > BattleScene.hero.posX) {
                     facing = 0;
                  } else {
                     facing = 2;
                  }
               }
            } else if(state == 1) {
               // Away from the hero both half of idleTicks and the huntChance roll are needed to
               // stop, while either one alone starts a new walk.
               if(this.stateTicks > this.idleTicks / 2 && MathUtil.randomBelow(this.huntChance) == 0 || Character.distance(posX + velocityX, posY + velocityY, this.spawnX, this.spawnY) >= this.sightRange - walkSpeed) {
                  this.stateTicks = 0L;
                  state = 0;
                  velocityX = 0;
                  velocityY = 0;
               }
            } else if(state == 0) {
               velocityX = 0;
               velocityY = 0;
               if(this.stateTicks > this.idleTicks / 2 || MathUtil.randomBelow(this.huntChance) == 0) {
                  this.stateTicks = 0L;
                  state = 1;
                  facing = MathUtil.randomBelow(4);
                  this.getPartSpriteForMode(walkSpeed);
               }
            }

            // Outside sightRange the facing is forced back toward spawn along the longer axis, so
            // posX above spawnX gives facing 0 and a negative velocityX.
            if(Character.distance(posX, posY, this.spawnX, this.spawnY)
                    > this.sightRange) {
               if(MathUtil.abs(posX - this.spawnX)
                       > MathUtil.abs(posY - this.spawnY)) {
                  if(posX > this.spawnX) {
                     facing = 0;
                  } else {
                     facing = 2;
                  }
               } else if(posY > this.spawnY) {
                  facing = 1;
               } else {
                  facing = 3;
               }

               this.getPartSpriteForMode(walkSpeed);
            }

         }
      }
   }

   // sets the velocity for the current move direction with a small random sideways drift
   private void getPartSpriteForMode(int speed) {
      int drift;
      if(MathUtil.abs(drift = MathUtil.randomNonZero(3)) > 1) {
         --speed;
      }

      switch(this.facing) {
      case 0:
         velocityY = drift;
         velocityX = -speed;
         break;
      case 1:
         velocityY = -speed;
         velocityX = drift;
         break;
      case 2:
         velocityY = drift;
         velocityX = speed;
         break;
      case 3:
         velocityY = speed;
         velocityX = drift;
      }

      // A move without a horizontal component has a 1-in-3 chance of being cancelled back to idle.
      if(velocityX == 0 && MathUtil.randomBelow(3) == 0) {
         this.stateTicks = 0L;
         state = 0;
         velocityX = 0;
         velocityY = 0;
      }

      if(velocityX > 0) {
         this.facing = 2;
      } else {
         this.facing = 0;
      }

   }

   /**
    * Simpler idle/walk cycle: a walk ends after idleTicks or a 1-in-16 roll and turns toward
    * lastTarget, and idling ends after half of idleTicks or a 1-in-12 roll.
    */
   public final void moveVertical() {
      ++this.stateTicks;
      if(state != 4) {
         if(state == 1) {
            if(this.stateTicks > this.idleTicks
                    || MathUtil.randomBelow(16) == 0) {
               this.stateTicks = 0L;
               state = 0;
               velocityX = 0;
               velocityY = 0;
               if(this.lastTarget != null) {
                  if(posX > this.lastTarget.posX) {
                     this.facing = 0;
                  } else {
                     this.facing = 2;
                  }
               }
            }
         } else if(state == 0) {
            velocityX = 0;
            velocityY = 0;
            if(this.stateTicks > this.idleTicks / 2
                    || MathUtil.randomBelow(12) == 0) {
               this.stateTicks = 0L;
               state = 1;
               this.facing = MathUtil.randomBelow(4);
               moveInDirection(this.walkSpeed);
            }
         }

      }
   }

   /**
    * Steers the running order each frame: past timeoutMs it fires currentSkill, a lost target
    * drops the order, within attackRange of the next position it fires the order's own config,
    * otherwise it steps while 4 or more pixels off on either axis.
    */
   public final void hasWeaponEffect() {
      if(this.chaseAi != null) {
         if(GameState.lastFrameTime - this.pathStartTime
                 > this.timeoutMs) {
            this.chaseAi.actionConfig = currentSkill;
            this.useSkill(this.chaseAi.actionConfig, this.chaseAi.actionGroup);
            return;
         }

         if(this.chaseAi.target == null) {
            this.chaseAi = null;
            return;
         }

         this.targetX = this.chaseAi.target.posX;
         this.targetY = this.chaseAi.target.posY;
         if(Character.distance(posX + velocityX,
                 posY + velocityY,
                 this.chaseAi.target.posX,
                 this.chaseAi.target.posY)
                 <= this.attackRange) {
            this.useSkill(this.chaseAi.actionConfig, this.chaseAi.actionGroup);
            return;
         }

         if(MathUtil.abs(posX - targetX) >= 4
                 || MathUtil.abs(posY - targetY) >= 4) {
            this.stepTowardTarget();
         }
      }

   }

   /**
    * Plays controller frames until nextFrame returns -1, then drops the controller and starts the
    * next queued order; only with no order left does the enemy go idle and stop.
    */
   public final void updateAnimator() {
      if(this.controller != null) {
         int frameIndex;
         if((frameIndex = this.controller.nextFrame()) != -1) {
            frame = frameIndex;
            return;
         }

         this.controller = null;
         if(this.chaseAi == null) {
            this.advancePath();
         }

         if(this.chaseAi != null) {
            return;
         }
      }

      state = 0;
      this.stopMoving();
   }

   /**
    * Resets the enemy for respawn; resetPosition for slot 0 runs after randomizePosition and so
    * has the last say over placement.
    */
   public final void revive() {
      this.randomizePosition();
      this.pathQueued = false;
      this.lastTarget      = null;
      this.knockedBack      = false;
      this.statusList.clear();
      this.effects.clear();
      this.attachments.clear();
      this.restoreParts();
      if(this.slot == 0) {
         this.resetPosition();
      }

      this.deathTimer = 0;
      // -1 matches the floor of the cooldown countdown in update.
      this.cooldown = -1;
      this.hitTimer = 0;
      this.deathDelay = 10;
      this.idleCounter = 0;
      this.frameIndex = 0;
      state = 0;
      this.stateTicks = 0L;
      this.fallen     = false;
      this.fallVelocity = 0;
      this.fallDrift = 0;
      hp              = maxHp;
      this.pauseLength = 0;
      this.pauseTimer  = 0;
   }

   public void randomizePosition() {
      boolean placed = false;
      int attempts = 0;

      // pick a random free spot around the home position, falling back to the home position itself
      do {
         posX = this.spawnX + MathUtil.randomNonZero(48);
         posY = this.spawnY + MathUtil.randomNonZero(48);
         placed = true;
         int tileKind = GameState.tileMap.getWalkFlag(posX,posY);
         // Walk flags 1 and -1 reject the spot.
         if(tileKind == 1 || tileKind == -1) {
            placed = false;
         }

         // The 16th attempt is replaced by the spawn point whatever it found, which bounds the
         // loop.
         if(++attempts > 15) {
            placed = true;
            posX = this.spawnX;
            posY = this.spawnY;
         }
      } while(!placed);

   }

   /**
    * While not yet fallen the corpse slides by fallVelocity and fallDrift each frame, and after
    * deathDelay frames effect 92 plays at mid-height and it is marked fallen.
    */
   public final void updateDead() {
      if(state == 4) {
         ++this.deathTimer;
         if(!this.fallen) {
            posX += this.fallVelocity;
            posY += this.fallDrift;
            if(this.pauseTimer > 0) {
               // With a pause cycle each expiry shrinks pauseLength by 2 and moves both components
               // one step toward zero without going below magnitude 1.
               this.pauseTimer -= 3;
               if(this.pauseTimer <= 0 && this.pauseLength > 2) {
                  this.pauseLength -= 2;
                  this.pauseTimer = this.pauseLength;
                  if(MathUtil.abs(this.fallVelocity) > 1) {
                     this.fallVelocity -= this.fallVelocity
                                                  / MathUtil.abs(this.fallVelocity);
                  }

                  if(MathUtil.abs(this.fallDrift) > 1) {
                     this.fallDrift -= this.fallDrift
                                               / MathUtil.abs(this.fallDrift);
                  }
               }
            } else {
               // Without one, each component halves per frame: a push of 20 moves 20, 10, 5, 2, 1,
               // 38 pixels in all; the shift rounds down, so -1 stays -1.
               this.fallVelocity >>= 1;
               this.fallDrift >>= 1;
            }

            if(this.deathTimer >= this.deathDelay) {
               BattleScene.spawnEffect((short)92,
                                                 0, posX, posY - height / 2,
                                                 (byte)this.facing, this);
               this.fallen = true;
            }
         }

      }
   }

   /**
    * Checked every 10th frame: a fallen enemy revives once more than respawnTime whole seconds
    * have passed since death, and a zero respawnTime flags it offScreen.
    */
   public final void checkRespawn() {
      if(state == 4) {
         if(GameState.frameCounter % 10 == 0) {
            if(this.respawnTime > 0) {
               if(this.fallen
                       && (GameState.lastFrameTime - this.lastActionTime)
                               / 1000L > this.respawnTime) {
                  this.revive();
               }
            } else {
               this.offScreen = true;
            }
         }

         // Speech is cleared on every frame while dead.
         if(this.speech != null) {
            this.speech = null;
         }

      }
   }

   /**
    * Needs both an action config and a group; after queuing the use it enters state 2 with the
    * animation rewound and the order cleared.
    */
   public void deliverOrder() {
      if(this.chaseAi != null && this.chaseAi.actionConfig != null
              && this.chaseAi.actionGroup != null) {
         BattleScene.queueUse(this.chaseAi.actionConfig, this, this.chaseAi.actionGroup);
         state = 2;
         this.frameIndex = 0;
         this.chaseAi = null;
      }

   }

   /**
    * Kills the enemy at once and flushes the running order and every queued one, each queued with
    * currentSkill and its own group.
    */
   public final void knockBack(Character attacker) {
      this.deathDelay = 10;
      hp = 0;
      state = 4;
      this.lastActionTime = GameState.lastFrameTime;
      this.resetPosition();
      if(this.chaseAi != null && this.chaseAi.actionGroup != null
              && currentSkill != null) {
         BattleScene.queueUse(currentSkill, this, this.chaseAi.actionGroup);
      }

      for(int i = 0; i < this.statusList.size(); ++i) {
         this.chaseAi = (ChaseAi)this.statusList.get(i);
         if(this.chaseAi != null && this.chaseAi.actionGroup != null
                 && currentSkill != null) {
            BattleScene.queueUse(currentSkill, this, this.chaseAi.actionGroup);
         }

         this.statusList.remove(this.chaseAi);
         // Removing and stepping back keeps i at 0, so the loop empties statusList.
         --i;
      }

      this.chaseAi = null;
      if(attacker != null) {
         // Only slot 0 enemies get the custom push; others use the inherited knockback.
         if(this.slot != 0) {
            super.knockBack(attacker);
            return;
         }

         short attackerType = attacker.typeId;
         short kindId = attackerType;
         Enemy self = this;
         Character source;
         if((source = Character.find(kindId, (byte)0)) != null
                 && self != null) {
            int pushX = 0;
            int pushY = 0;
            if(source != null) {
               // The push is twice the offset away from the attacker, cut to two thirds per axis
               // until Character.length gives at most 20; (30, 40) becomes (20, 26), then (13,
               // 17), then (8, 11).
               pushX = self.posX - source.posX << 1;
               pushY = self.posY - source.posY << 1;

               // shrink the knockback until it is at most 20 long
               for(; Character.length(pushX, pushY) > 20;
                     pushY = (pushY << 1) / 3) {
                  pushX = (pushX << 1) / 3;
               }
            }

            // A zero pause makes updateDead halve the push each frame, and the enemy counts as
            // fallen after 10 frames.
            int pause = 0;
            int fallTimeout = 10;
            self.lastActionTime = GameState.lastFrameTime;
            self.state = 4;
            self.velocityX = 0;
            self.velocityY = 0;
            self.fallVelocity = pushX;
            self.fallDrift = pushY;
            self.pauseTimer = pause;
            self.pauseLength = pause;
            self.deathDelay = fallTimeout;
            self.fallen = false;
         }

      }
   }

   /**
    * Ignores its arguments and delivers whatever order is running.
    */
   public void useSkill(ItemData request, ActorList path) {
      this.deliverOrder();
   }

   /**
    * A running order is executed first, then the new one is queued; pathQueued keeps advancePath
    * from firing it immediately.
    */
   public final void receiveSkill(ItemData request, ActorList path) {
      if(this.chaseAi != null) {
         this.chaseAi.executeAction();
      }

      this.statusList.add(new ChaseAi(this, path, request));
      this.pathQueued = true;
   }

   /**
    * Acts only while BattleScene.target is alive and the current tile is not walkable.
    */
   public final void onTalk() {
      if(BattleScene.target.state != 4) {
         if(!GameState.tileMap.isCurrentWalkable()) {
            BattleScene.hero.useFirstSkill();
         }

      }
   }

   public final void setAction(int speed) {
      if(BattleScene.target.state != 4) {
         if(!GameState.tileMap.isCurrentWalkable()) {
            // The argument is passed on as the hero's slot number.
            BattleScene.hero.useSlot(speed);
         }

      }
   }

   public final int getCategory() {
      return this.category;
   }

   public final void tickEffects() {
      // Team 1 enemies emit effect 111 every 300 frames.
      if(this.team == 1 && GameState.frameCounter % 300 == 0) {
         BattleScene.spawnEffect((short)111, 0, posX, posY, this.typeId,
                                           this.kind, (byte)this.facing, this, 0);
      }

      for(int i = 0; i < this.overlays.size(); ++i) {
         ((Actor)this.overlays.get(i)).update();
      }

   }

   /**
    * Overlays are drawn relative to the enemy's current position.
    */
   public final void drawOverlays(Canvas2 g) {
      for(int i = 0; i < this.overlays.size(); ++i) {
         ((Actor)this.overlays.get(i)).drawAt(g, posX, posY);
      }

   }

   public static void cinitclone() {
      new ActorList();
      templateCache = new ObjectTable();
   }

   /**
    * After this, getTemplate and create fail until cinitclone runs again.
    */
   public static void clears() {
      templateCache = (ObjectTable)null;
   }
}
