package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.HashStore;
import com.dorverio.onepiece.ObjectList;

/**
 * Server-driven monster: wanders around a home point (facing, moveDir), follows queued skill
 * paths, and on death slides, fades and respawns.
 */
public class Monster extends Actor {
   public int configId;
   public byte category;
   public static HashStore configCache;
   public boolean pathQueued;
   public boolean disabled;
   public ObjectList     trail;
   public int sightRange;
   public int attackRange;
   public int pauseTimer;
   public int timeout;
   public int rollRange;
   public int idleTicks;
   public int moveCount;
   public int pathTimeout;
   private ObjectList overlays;
   private long stateTicks;
   private long lastActionTime;
   private long pauseCount;
   private long pathStartTime;
   private int pauseLength;
   private int idleCounter;

   static {
      Static.regClass(26);
      cinitclone();
   }

   public Monster() {
      this.pathQueued = false;
      this.disabled = false;
      this.trail = new ObjectList();
      this.overlays = new ObjectList();
      this.rollRange = 24;
      this.idleCounter = 0;
   }

   public Monster(short typeId, int targetX, int targetY) {
      this.pathQueued = false;
      this.disabled = false;
      this.trail = new ObjectList();
      this.overlays = new ObjectList();
      this.rollRange = 24;
      this.idleCounter = 0;
      this.typeId = typeId;
      this.targetX = targetX;
      this.targetY = targetY;
      this.startX = targetX;
      this.startY = targetY;
      this.kind = 1;
   }

   public static Monster create(short typeId, int x, int y, short configId) {
      MonsterData data;
      // Returns null until the config data has arrived from the server; flags 1 selects Creature2.
      if((data = getPartSprite((int)configId)) != null && data.loaded) {
         return (Monster)((data.flags == 1)?new Creature2(typeId, x, y, data)
                                             :new Creature(typeId, x, y, data));
      } else {
         return null;
      }
   }

   public final void drawStatus(Graphics2 g, int offsetY) {
      if(!vanishing) {
         if(this.subKind == 1 || this.subKind == 2) {
            int shift = 0;
            if(this.slot == 1) {
               shift = 2;
               if(this.mirror == 2) {
                  shift = -2;
               }
            }

            // Three-frame animation per status kind, advancing every 3 frames; kind 1 uses frames
            // 0 to 2 and kind 2 uses 3 to 5.
            GameHud.statusSprite.drawFrame((this.subKind - 1) * 3
                                    + PirateWarCanvas.frameCounter / 3 % 3,
                                x + shift, y + offsetY, 0, 3, g);
         }
      }
   }

   public void tick() {
      if(this.cooldown >= 0) {
         --this.cooldown;
      }

      if(this.fallen && state != 4) {
         state      = 4;
         this.lastActionTime = PirateWarCanvas.frameTime;
      }

      if(target == null) {
         this.advancePath();
      }

      // A monster at 0 hp that is not yet dead is forced into state 4 once the counter passes 20.
      if(hp <= 0) {
         if(state != 4) {
            ++this.idleCounter;
         }

         if(this.idleCounter > 20) {
            state               = 4;
            this.lastActionTime = PirateWarCanvas.frameTime;
            this.idleCounter   = 0;
         }
      }

      x += velocityX;
      y += velocityY;
      Monster self = this;
      // While not aggressive, its type id is reported at most every 5 seconds, checked on every
      // 20th frame.
      if(!self.aggressive && PirateWarCanvas.frameCounter % 20 == 0
                 && (PirateWarCanvas.frameTime - self.spawnTime) / 1000L > 5L) {
         self.spawnTime = PirateWarCanvas.frameTime;
         GamePacketSender.getInstance().sendIndex(self.typeId);
      }

      MonsterData data;
      // getPartSprite never returns null, but onEvent runs only once the data is loaded.
      if(!self.frenzied && PirateWarCanvas.frameCounter % 20 == 0 && (data = getPartSprite(self.configId)).loaded) {
         self.onEvent(data);
      }

      this.updateStatus();
      this.updateActions();
      this.updateNameTag(gravity);
   }

   public final void faceHero() {
      if(state == 1 || state == 0) {
         int distance;
         if((distance = Actor.distanceBetween(x, y, BattleScreen.hero.x,
                                                      BattleScreen.hero.y))
                        < TileMap.tileSize * 3) {
            if(x < BattleScreen.hero.x) {
               mirror = 2;
            } else {
               mirror = 0;
            }
         }

         // Standing within 24 pixels of the hero, it sets a target 24 pixels away on the far side.
         if(distance < 24 && state == 0) {
            if(x < BattleScreen.hero.x) {
               targetX = x - 24;
            } else {
               targetX = x + 24;
            }
         }

      }
   }

   public final void updateTrail() {
      for(int i = 0; i < this.trail.size(); ++i) {
         Particle particle;
         ++(particle = (Particle)this.trail.get(i)).age;
         // Particles are removed once age reaches 6 ticks.
         if(particle.age / 2 > 2) {
            this.trail.remove(particle);
            --i;
         }
      }

      if(TileMap.mode == 4 && !PirateWarCanvas.lowGraphic && state == 1
                 && animTick % 3 == 0) {
         Particle particle;
         (particle = new Particle(x + velocityX,
                                      y + velocityY)).facing = moveState == 2
                                                            ? 2
                                                            : 0;
         this.trail.add(particle);
      }
   }

   public final void advancePath() {
      if(this.buffs.size() > 0) {
         // Takes the oldest queued move and drops it from the queue.
         target = (UnitMover)this.buffs.get(0);
         owner = target.target;
         this.stopWalk();
         this.buffs.removeAt(0);
         this.pathStartTime = PirateWarCanvas.frameTime;
         // onSkillHit runs here only when pathQueued is false.
         if(!this.pathQueued) {
            target.order = equippedItem;
            this.onSkillHit(target.order, target.path);
         }
      }

   }

   public static MonsterData getPartSprite(int configId) {
      MonsterData data;
      // The cache key is the decimal text of configId; a miss stores a placeholder and requests
      // the data once.
      if((data = (MonsterData)configCache.get(new StringBuffer()
                                                   .append(configId).toString()))
                  == null) {
         (data = new MonsterData(configId)).lastSeen = PirateWarCanvas.frameTime;
         configCache.put(new StringBuffer().append(configId).toString(), data);
         GamePacketSender.getInstance().sendByteShortG((byte)1, (short)configId);
      }

      // ask the server again once the cached entry is older than 20 seconds
      if((PirateWarCanvas.frameTime - data.lastSeen) / 1000L > 20L) {
         GamePacketSender.getInstance().sendByteShortG((byte)1,(short)configId);
      }

      return data;
   }

   public final void moveHorizontal() {
      // Beyond 1.5 × sightRange from home it walks straight back, or jumps there when neither it
      // nor home is on screen.
      if(Actor.distanceBetween(x, y, facing, moveDir)
              > this.sightRange + this.sightRange / 2) {
         if(!Actor.isVisibleTo(this) && !Actor.isOnScreen(facing, moveDir, hitRadiusX, height)) {
            x = this.facing;
            y = this.moveDir;
            targetX = this.facing;
            targetY = this.moveDir;
            return;
         }

         targetX = this.facing;
         targetY = this.moveDir;
         this.steerTowardTarget();
      } else {
         if(!Actor.isVisibleTo(this) && !Actor.isOnScreen(facing, moveDir, hitRadiusX, height)) {
            x = this.facing;
            y = this.moveDir;
            targetX = this.facing;
            targetY = this.moveDir;
            return;
         }

         ++this.stateTicks;
         if(state != 4) {
            // A pause count holds it idle for that many ticks before any wandering.
            if(this.pauseCount > 0L) {
               this.stateTicks = 0L;
               state = 0;
               velocityX = 0;
               velocityY = 0;
               --this.pauseCount;
            } else if(Actor.distanceBetween(x + velocityX, y + velocityY, BattleScreen.hero.x, BattleScreen.hero.y) < 50) {
               if(state == 1) {
                  if(this.stateTicks > this.idleTicks / 3 && MathUtil.nextIntBelow(20) == 0 || Actor.distanceBetween(x + velocityX, y + velocityY, this.facing, this.moveDir) >= this.sightRange - walkSpeed) {
                     this.stateTicks = 0L;
                     state = 0;
                     velocityX = 0;
                     velocityY = 0;
                     if(x > BattleScreen.hero.x) {
                        moveState = 0;
                     } else {
                        moveState = 2;
                     }
                  }
               } else if(state == 0 || MathUtil.nextIntBelow(30) == 0) {
                  velocityX = 0;
                  velocityY = 0;
                  if(this.stateTicks > this.idleTicks) {
                     this.stateTicks = 0L;
                     state = 1;
                     moveState = MathUtil.nextIntBelow(4);
                     this.getPartSpriteForMode(walkSpeed - 2);
                  }

                  if(x > BattleScreen.hero.x) {
                     moveState = 0;
                  } else {
                     moveState = 2;
                  }
               }
            } else if(state == 1) {
               if(this.stateTicks > this.idleTicks / 2 && MathUtil.nextIntBelow(this.rollRange) == 0 || Actor.distanceBetween(x + velocityX, y + velocityY, this.facing, this.moveDir) >= this.sightRange - walkSpeed) {
                  this.stateTicks = 0L;
                  state = 0;
                  velocityX = 0;
                  velocityY = 0;
               }
            } else if(state == 0) {
               velocityX = 0;
               velocityY = 0;
               if(this.stateTicks > this.idleTicks / 2 || MathUtil.nextIntBelow(this.rollRange) == 0) {
                  this.stateTicks = 0L;
                  state = 1;
                  moveState = MathUtil.nextIntBelow(4);
                  this.getPartSpriteForMode(walkSpeed);
               }
            }

            // Outside sightRange it heads back toward home along the larger axis difference.
            if(Actor.distanceBetween(x, y, this.facing, this.moveDir)
                    > this.sightRange) {
               if(MathUtil.abs(x - this.facing)
                       > MathUtil.abs(y - this.moveDir)) {
                  if(x > this.facing) {
                     moveState = 0;
                  } else {
                     moveState = 2;
                  }
               } else if(y > this.moveDir) {
                  moveState = 1;
               } else {
                  moveState = 3;
               }

               this.getPartSpriteForMode(walkSpeed);
            }

         }
      }
   }

   // sets the velocity for the current move direction with a small random sideways drift
   private void getPartSpriteForMode(int speed) {
      int drift;
      // drift is a non-zero value within ±3; a drift above 1 lowers the speed by 1.
      if(MathUtil.abs(drift = MathUtil.nextNonZero(3)) > 1) {
         --speed;
      }

      switch(this.moveState) {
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

      // With no horizontal speed (up or down moves), it idles instead one time in three.
      if(velocityX == 0 && MathUtil.nextIntBelow(3) == 0) {
         this.stateTicks = 0L;
         state = 0;
         velocityX = 0;
         velocityY = 0;
      }

      // moveState ends as 0 or 2 only, facing left or right for drawing.
      if(velocityX > 0) {
         this.moveState = 2;
      } else {
         this.moveState = 0;
      }

   }

   public final void moveVertical() {
      ++this.stateTicks;
      if(state != 4) {
         if(state == 1) {
            if(this.stateTicks > this.idleTicks
                    || MathUtil.nextIntBelow(16) == 0) {
               this.stateTicks = 0L;
               state = 0;
               velocityX = 0;
               velocityY = 0;
               if(this.owner != null) {
                  if(x > this.owner.x) {
                     this.moveState = 0;
                  } else {
                     this.moveState = 2;
                  }
               }
            }
         } else if(state == 0) {
            velocityX = 0;
            velocityY = 0;
            if(this.stateTicks > this.idleTicks / 2
                    || MathUtil.nextIntBelow(12) == 0) {
               this.stateTicks = 0L;
               state = 1;
               this.moveState = MathUtil.nextIntBelow(4);
               applyVelocity(this.walkSpeed);
            }
         }

      }
   }

   public final void hasWeaponEffect() {
      if(this.target != null) {
         // Past pathTimeout it fires the equipped item instead of the queued order.
         if(PirateWarCanvas.frameTime - this.pathStartTime
                 > this.pathTimeout) {
            this.target.order = equippedItem;
            this.onSkillHit(this.target.order, this.target.path);
            return;
         }

         if(this.target.target == null) {
            this.target = null;
            return;
         }

         this.targetX = this.target.target.x;
         this.targetY = this.target.target.y;
         if(Actor.distanceBetween(x + velocityX,
                 y + velocityY,
                 this.target.target.x,
                 this.target.target.y)
                 <= this.attackRange) {
            this.onSkillHit(this.target.order, this.target.path);
            return;
         }

         // Steering runs only while at least 4 pixels from the target on either axis.
         if(MathUtil.abs(x - targetX) >= 4
                 || MathUtil.abs(y - targetY) >= 4) {
            this.updateSteering();
         }
      }

   }

   public final void updateAnimator() {
      if(this.animator != null) {
         int frameIndex;
         // -1 from nextFrame means the animation ended; a queued path then keeps it from going
         // idle.
         if((frameIndex = this.animator.nextFrame()) != -1) {
            frame = frameIndex;
            return;
         }

         this.animator = null;
         if(this.target == null) {
            this.advancePath();
         }

         if(this.target != null) {
            return;
         }
      }

      state = 0;
      this.stopMoving();
   }

   public final void reset() {
      this.collectItems();
      this.pathQueued = false;
      this.owner      = null;
      this.dying      = false;
      this.buffs.clear();
      this.effects.clear();
      this.missiles.clear();
      this.saveCurrentParts();
      if(this.slot == 0) {
         this.resetTarget();
      }

      this.moveCount = 0;
      this.cooldown = -1;
      this.hitTimer = 0;
      this.timeout = 10;
      this.idleCounter = 0;
      this.animTick = 0;
      state = 0;
      this.stateTicks = 0L;
      this.fallen     = false;
      this.fallVelocity = 0;
      this.fallDrift = 0;
      hp              = maxHp;
      this.pauseLength = 0;
      this.pauseTimer  = 0;
   }

   /**
    * Picks a spot within 48 pixels of home that is not tile kind 1 or -1; after 15 failed tries it
    * uses home itself.
    */
   public void collectItems() {
      boolean placed = false;
      int attempts = 0;

      // pick a random free spot around the home position, falling back to the home position itself
      do {
         x = this.facing + MathUtil.nextNonZero(48);
         y = this.moveDir + MathUtil.nextNonZero(48);
         placed = true;
         int tileKind = PirateWarCanvas.mapPanel.kindAtPixel(x,y);
         if(tileKind == 1 || tileKind == -1) {
            placed = false;
         }

         if(++attempts > 15) {
            placed = true;
            x = this.facing;
            y = this.moveDir;
         }
      } while(!placed);

   }

   public final void updateDead() {
      if(state == 4) {
         ++this.moveCount;
         if(!this.fallen) {
            x += this.fallVelocity;
            y += this.fallDrift;
            if(this.pauseTimer > 0) {
               // The slide speed drops by 1 each time the pause runs out; with no pause it halves
               // every tick.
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
               this.fallVelocity >>= 1;
               this.fallDrift >>= 1;
            }

            // After timeout ticks of sliding, the death effect plays and fallen is set.
            if(this.moveCount >= this.timeout) {
               BattleScreen.spawnEffect((short)92,
                                                 0, x, y - height / 2,
                                                 (byte)this.moveState, this);
               this.fallen = true;
            }
         }

      }
   }

   public final void checkRespawn() {
      if(state == 4) {
         if(PirateWarCanvas.frameCounter % 10 == 0) {
            // Respawns stepTimer seconds after death; with no stepTimer it is marked offScreen
            // instead.
            if(this.stepTimer > 0) {
               if(this.fallen
                       && (PirateWarCanvas.frameTime - this.lastActionTime)
                               / 1000L > this.stepTimer) {
                  this.reset();
               }
            } else {
               this.offScreen = true;
            }
         }

         if(this.pendingSound != null) {
            this.pendingSound = null;
         }

      }
   }

   public void dispatchPath() {
      if(this.target != null && this.target.order != null
              && this.target.path != null) {
         BattleScreen.spawnSkill(this.target.order, this, this.target.path);
         state = 2;
         this.animTick = 0;
         this.target = null;
      }

   }

   public final void onKilled(Actor attacker) {
      this.timeout = 10;
      hp = 0;
      state = 4;
      this.lastActionTime = PirateWarCanvas.frameTime;
      this.resetTarget();
      // Any queued paths still fire the equipped item before they are cleared.
      if(this.target != null && this.target.path != null
              && equippedItem != null) {
         BattleScreen.spawnSkill(equippedItem, this, this.target.path);
      }

      for(int i = 0; i < this.buffs.size(); ++i) {
         this.target = (UnitMover)this.buffs.get(i);
         if(this.target != null && this.target.path != null
                 && equippedItem != null) {
            BattleScreen.spawnSkill(equippedItem, this, this.target.path);
         }

         this.buffs.remove(this.target);
         --i;
      }

      this.target = null;
      if(attacker != null) {
         if(this.slot != 0) {
            super.onKilled(attacker);
            return;
         }

         short attackerType = attacker.typeId;
         short kindId = attackerType;
         Monster self = this;
         Actor source;
         if((source = Actor.findByKind(kindId, (byte)0)) != null
                 && self != null) {
            int pushX = 0;
            int pushY = 0;
            if(source != null) {
               // Knockback is twice the offset from the attacker, then cut by a third until its
               // length is at most 20, e.g. (30, 0) gives 60 then 40, then 26 and finally 17.
               pushX = self.x - source.x << 1;
               pushY = self.y - source.y << 1;

               // shrink the knockback until it is at most 20 long
               for(; Actor.hypot(pushX, pushY) > 20;
                     pushY = (pushY << 1) / 3) {
                  pushX = (pushX << 1) / 3;
               }
            }

            int pause = 0;
            int fallTimeout = 10;
            self.lastActionTime = PirateWarCanvas.frameTime;
            self.state = 4;
            self.velocityX = 0;
            self.velocityY = 0;
            self.fallVelocity = pushX;
            self.fallDrift = pushY;
            self.pauseTimer = pause;
            self.pauseLength = pause;
            self.timeout = fallTimeout;
            self.fallen = false;
         }

      }
   }

   public void onSkillHit(UseRequest request, ObjectList path) {
      this.dispatchPath();
   }

   public final void onSkillAttempt(UseRequest request, ObjectList path) {
      if(this.target != null) {
         this.target.complete();
      }

      // The prior target is completed first, and the new move is queued for advancePath.
      this.buffs.add(new UnitMover(this, path, request));
      this.pathQueued = true;
   }

   public final void onSpawn() {
      if(BattleScreen.target.state != 4) {
         if(!PirateWarCanvas.mapPanel.isValidTile()) {
            BattleScreen.hero.collectItems();
         }

      }
   }

   public final void onEffect(int speed) {
      if(BattleScreen.target.state != 4) {
         if(!PirateWarCanvas.mapPanel.isValidTile()) {
            BattleScreen.hero.getPartSpriteForMode(speed);
         }

      }
   }

   public final int getCategory() {
      return this.category;
   }

   public final void tickOverlays() {
      // Team 1 monsters spawn effect 111 every 300 frames.
      if(this.team == 1 && PirateWarCanvas.frameCounter % 300 == 0) {
         BattleScreen.spawnUnitEffect((short)111, 0, x, y, this.typeId,
                                           this.kind, (byte)this.moveState, this, 0);
      }

      for(int i = 0; i < this.overlays.size(); ++i) {
         ((MovingObject)this.overlays.get(i)).tick();
      }

   }

   public final void drawOverlays(Graphics2 g) {
      for(int i = 0; i < this.overlays.size(); ++i) {
         ((MovingObject)this.overlays.get(i)).drawAt(g, x, y);
      }

   }

   public static void cinitclone() {
      new ObjectList();
      configCache = new HashStore();
   }

   public static void clears() {
      configCache = (HashStore)null;
   }
}
