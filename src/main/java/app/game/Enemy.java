/*
 * Enemy actor whose per-frame reset() applies its velocity, requests spawn state and template from
 * the server, then runs effect, attack and aggro updates. Wandering in moveTowardsTarget() and
 * idleWander() switches state between 0 (standing) and 1 (moving) and picks velocities through
 * chooseDirection() or startMove(). Orders enter the buffs queue through queueOrder();
 * nextTarget() moves the first one into chase, followTarget() tracks it and applyPending() hands
 * it to BattleScene.queueAi. Death sets state 4, updateKnockback2() runs the knockback slide, and
 * checkDeath() then respawns the enemy or marks it dead. Templates come from a static cache shared
 * by every enemy.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.PropertyTable;

public class Enemy extends Actor {
   public byte kind;
   public int templateId;
   /**
    * Set by queueOrder(); while true, nextTarget() takes a new chase without starting its attack
    * at once.
    */
   public boolean busy = false;
   public boolean frozen = false;
   /**
    * Base tick count for wander pauses and walks; the code uses it whole, halved or divided by
    * three.
    */
   public int patrolDelay;
   /**
    * Denominator of the random stop or start chance while wandering away from the player: 1 in 24
    * per tick by default.
    */
   public int chaseRange = 24;
   /**
    * Leash radius around destX/destY: beyond it the enemy turns back, and beyond 1.5 times it the
    * enemy is moved there directly.
    */
   public int attackRange2;
   /**
    * Used as reach in followTarget(): within this distance of the chased actor the attack starts.
    */
   public int attackCooldown;
   /**
    * Ticks spent in state 4, compared with maxTimer to end the death slide.
    */
   public int deathTimer;
   public int maxTimer;
   /**
    * Drops by 3 per tick during the death slide; when it runs out, knockbackPower shrinks by 2 and
    * refills it.
    */
   public int knockbackTimer;
   private int knockbackPower;
   /**
    * Milliseconds a chase may run, counted from lastActionTime, before followTarget() forces the
    * attack.
    */
   public int timeout;
   /**
    * Tick time when state 4 began; checkDeath() measures the respawn delay from it.
    */
   private long lastSeenTime;
   /**
    * Ticks since the last wander state change; reset whenever state flips between 0 and 1.
    */
   private long idleTicks;
   /**
    * Short-lived particles left behind while walking on pathMode 4 maps.
    */
   public ObjectList trails = new ObjectList();
   private ObjectList effects7 = new ObjectList();
   /**
    * While positive, each blocked tick in moveTowardsTarget() holds the enemy still and counts it
    * down.
    */
   private long retreatTicks;
   /**
    * Set when a chase is taken from the queue; followTarget() times out against it.
    */
   private long lastActionTime;
   /**
    * Templates keyed by the decimal id string, shared by every Enemy.
    */
   public static PropertyTable cache;
   /**
    * Ticks spent with hp at or below zero outside state 4; after 20 the enemy is forced into state
    * 4.
    */
   private int stuckTicks = 0;

   public final void drawIcon(Canvas2 canvas, int offsetY) {
      if(this.hidden) {
         return;
      }

      // Only effect kinds 1 and 2 draw anything: each owns three frames, cycled every three game
      // frames. E.g. effectKind 2 at frameCounter 7 draws frame 3 + 2 = 5.
      if(this.effectKind == 1 || this.effectKind == 2) {
         int offsetX = 0;
         // Variant 1 shifts the icon by 2 px, to the left when facing is 2.
         if(this.variant == 1) {
            offsetX = 2;
            if(this.facing == 2) {
               offsetX = -2;
            }
         }

         Painter2.frameSet24.drawFrame((this.effectKind - 1) * 3 + GameCanvas.frameCounter / 3 % 3, this.posX + offsetX, this.posY + offsetY, 0, 3, canvas);
         return;
      }
   }

   public void reset() {
      // Counts down to -1 and stops there; respawn() also sets it to -1.
      if(this.respawnTimer >= 0) {
         --this.respawnTimer;
      }

      // An enemy whose fade has finished but is not in state 4 is put back into state 4, which
      // restarts the respawn clock.
      if(this.fadeDone && this.state != 4) {
         this.state = 4;
         this.lastSeenTime = GameCanvas.lastTickTime;
      }

      // Takes the next queued order when none is active.
      if(this.chase == null) {
         this.nextTarget();
      }

      if(this.hp <= 0) {
         if(this.state != 4) {
            ++this.stuckTicks;
         }

         if(this.stuckTicks > 20) {
            this.state = 4;
            this.lastSeenTime = GameCanvas.lastTickTime;
            this.stuckTicks = 0;
         }
      }

      this.posX += this.velX;
      this.posY += this.velY;
      Enemy self;
      MonsterData data;
      // At most one index request per 20 frames, only with none pending and once more than 5 whole
      // seconds (6000 ms or more) have passed since the last one.
      if(!(self = this).requestPending && GameCanvas.frameCounter % 20 == 0 && (GameCanvas.lastTickTime - self.lastRequestTime) / 1000L > 5L) {
         self.lastRequestTime = GameCanvas.lastTickTime;
         ServerPacketSender.getInstance().sendIndex(self.spawnId);
      }

      // Template data is applied once it reports loaded; the getTemplate() call here also requests
      // a missing or stale template.
      if(!self.dataApplied && GameCanvas.frameCounter % 20 == 0 && (data = getTemplate(self.templateId)).loaded) {
         self.applySpawnData(data);
      }

      this.updateEffects();
      this.updateAttacks();
      this.updateAggro(this.attackRange);
   }

   public Enemy() {
   }

   public static Enemy create(short spawnId, int x, int y, short templateId) {
      MonsterData data;
      // Returns null while the template is not yet loaded, by which time getTemplate() has
      // requested it. Rarity 1 picks MonsterSprite, any other value Monster.
      if((data = getTemplate(templateId)) == null || !data.loaded) {
         return null;
      } else {
         return (Enemy)(data.rarity == 1?new MonsterSprite(spawnId, x, y, data):new Monster(spawnId, x, y, data));
      }
   }

   public Enemy(short spawnId, int x, int y) {
      // The spawn point seeds both the target and the home position; team is set to 1.
      this.spawnId = spawnId;
      this.targetX = x;
      this.targetY = y;
      this.homeX = x;
      this.homeY = y;
      this.team = 1;
   }

    public final void faceTarget() {
        // Only standing or moving enemies react. Within three tiles they face the player (2 when
        // the player is to the right, else 0), and a standing enemy closer than 24 px moves its
        // target 24 px away from the player's side.
        if (this.state == 1 || this.state == 0) {
            int dist = Actor.distance(posX, posY, BattleScene.player.posX, BattleScene.player.posY);
            if (dist < TileMap.tileSize * 3) {
                if (this.posX < BattleScene.player.posX) this.facing = 2;
                else this.facing = 0; 
            }
            if (dist < 24 && this.state == 0) {
                if (this.posX < BattleScene.player.posX) this.targetX = this.posX - 24;
                else this.targetX = this.posX + 24;
            }
        }
    }

   public final void updateTrails() {
      for(int i = 0; i < this.trails.size(); ++i) {
         Particle particle;
         // Each particle ages by one per call and is removed once age / 2 exceeds 2, i.e. at age
         // 6; --i keeps the loop on the element that slid into the freed slot.
         ++(particle = (Particle)this.trails.get(i)).age;
         if(particle.age / 2 > 2) {
            this.trails.remove(particle);
            --i;
         }
      }

      // New particles appear only while moving, on every third own frame, and only when low
      // graphics is off.
      if(TileMap.pathMode == 4 && !GameCanvas.lowGraphic && this.state == 1 && this.frameCounter % 3 == 0) {
         Particle particle;
         (particle = new Particle(this.posX + this.velX, this.posY + this.velY)).direction = this.moveDir == 2?2:0;
         this.trails.add(particle);
      }
   }

   public final void nextTarget() {
      if(this.buffs.size() > 0) {
         // Takes the oldest queued order; lastActionTime starts the timeout that followTarget()
         // checks.
         this.chase = (ChaseController)this.buffs.get(0);
         this.owner = this.chase.target;
         this.stopAtTarget();
         this.buffs.removeAt(0);
         this.lastActionTime = GameCanvas.lastTickTime;
         // A busy enemy defers the attack; otherwise the chase starts at once with inventory as
         // its behaviour.
         if(!this.busy) {
            this.chase.behavior = this.inventory;
            this.onAttack(this.chase.behavior, this.chase.waypoints);
        }
      }
   }

   public final void moveTowardsTarget() {
      // Beyond 1.5 times attackRange2 from destX/destY (e.g. 60 px when it is 40), the enemy jumps
      // straight there if the spot is free and otherwise plans a path.
      if(Actor.distance(this.posX, this.posY, this.destX, this.destY) > this.attackRange2 + this.attackRange2 / 2) {
         if(!Actor.isOccupied(this) && !Actor.overlapsAny(this.destX, this.destY, this.bodyWidth, this.bodyHeight)) {
            this.posX = this.destX;
            this.posY = this.destY;
            this.targetX = this.destX;
            this.targetY = this.destY;
         } else {
            this.targetX = this.destX;
            this.targetY = this.destY;
            this.planMove();
         }

         return;
      } else {
         // Inside that range the same free-spot jump is tried first; the wander logic below only
         // runs when the jump is blocked.
         if(!Actor.isOccupied(this) && !Actor.overlapsAny(this.destX, this.destY, this.bodyWidth, this.bodyHeight)) {
            this.posX = this.destX;
            this.posY = this.destY;
            this.targetX = this.destX;
            this.targetY = this.destY;
            return;
         }

         ++this.idleTicks;
         if(this.state != 4) {
            // A running retreat countdown overrides the rest and keeps the enemy still.
            if(this.retreatTicks > 0L) {
               this.idleTicks = 0L;
               this.state = 0;
               this.velX = 0;
               this.velY = 0;
               --this.retreatTicks;
            } else if(Actor.distance(this.posX + this.velX, this.posY + this.velY, BattleScene.player.posX, BattleScene.player.posY) < 50) {
               if(this.state == 1) {
                  // A walking enemy stops after patrolDelay / 3 ticks with a 1 in 20 chance, or at
                  // once when its next step is within moveSpeed of the leash edge.
                  if(this.idleTicks > (long)(this.patrolDelay / 3) && GameMath.nextInt(20) == 0 || Actor.distance(this.posX + this.velX, this.posY + this.velY, this.destX, this.destY) >= this.attackRange2 - this.moveSpeed) {
                     this.idleTicks = 0L;
                     this.state = 0;
                     this.velX = 0;
                     this.velY = 0;
                     if(this.posX > BattleScene.player.posX) {
                        this.moveDir = 0;
                     } else {
                        this.moveDir = 2;
                     }
                  }
               } else if(this.state == 0 || GameMath.nextInt(30) == 0) {
                  this.velX = 0;
                  this.velY = 0;
                  if(this.idleTicks > (long)this.patrolDelay) {
                     this.idleTicks = 0L;
                     this.state = 1;
                     this.moveDir = GameMath.nextInt(4);
                     this.chooseDirection(this.moveSpeed - 2);
                  }

                  if(this.posX > BattleScene.player.posX) {
                     this.moveDir = 0;
                  } else {
                     this.moveDir = 2;
                  }
               }
            } else if(this.state == 1) {
               // Away from the player, a walk ends with a 1 in chaseRange chance after half of
               // patrolDelay, or at the leash edge.
               if(this.idleTicks > (long)(this.patrolDelay / 2) && GameMath.nextInt(this.chaseRange) == 0 || Actor.distance(this.posX + this.velX, this.posY + this.velY, this.destX, this.destY) >= this.attackRange2 - this.moveSpeed) {
                  this.idleTicks = 0L;
                  this.state = 0;
                  this.velX = 0;
                  this.velY = 0;
               }
            } else if(this.state == 0) {
               this.velX = 0;
               this.velY = 0;
               // A standing enemy starts a walk after half of patrolDelay, or on any tick with a 1
               // in chaseRange chance.
               if(this.idleTicks > (long)(this.patrolDelay / 2) || GameMath.nextInt(this.chaseRange) == 0) {
                  this.idleTicks = 0L;
                  this.state = 1;
                  this.moveDir = GameMath.nextInt(4);
                  this.chooseDirection(this.moveSpeed);
               }
            }

            // Too far from the post: head back towards it.
            if(Actor.distance(this.posX, this.posY, this.destX, this.destY) > this.attackRange2) {
               // Turns along the axis with the larger gap; e.g. 30 px right of and 10 px below
               // destX/destY gives moveDir 0.
               if(GameMath.abs(this.posX - this.destX) > GameMath.abs(this.posY - this.destY)) {
                  if(this.posX > this.destX) {
                     this.moveDir = 0;
                  } else {
                     this.moveDir = 2;
                  }
               } else if(this.posY > this.destY) {
                  this.moveDir = 1;
               } else {
                  this.moveDir = 3;
               }

               this.chooseDirection(this.moveSpeed);
            }
         }
      }
   }

   private void chooseDirection(int speed) {
      // drift is the sideways velocity component; when its magnitude exceeds 1 the main speed
      // drops by one.
      int drift = GameMath.nextNonZero(3);
      if(GameMath.abs(drift) > 1) {
         --speed;
      }

      // moveDir 0 and 2 give negative and positive velX; 1 and 3 give negative and positive velY.
      switch(this.moveDir) {
      case 0:
         this.velY = drift;
         this.velX = -speed;
         break;
      case 1:
         this.velY = -speed;
         this.velX = drift;
         break;
      case 2:
         this.velY = drift;
         this.velX = speed;
         break;
      case 3:
         this.velY = speed;
         this.velX = drift;
      }

      // With no horizontal motion there is a 1 in 3 chance the walk is cancelled and the enemy
      // stands.
      if(this.velX == 0 && GameMath.nextInt(3) == 0) {
         this.idleTicks = 0L;
         this.state = 0;
         this.velX = 0;
         this.velY = 0;
      }
		 // moveDir is reduced to a facing, 2 for positive velX and 0 otherwise, so after this call
		 // it only holds 0 or 2.
		 if(this.velX > 0) {
			 this.moveDir = 2;
		 } else {
			this.moveDir = 0;
		 }
   }

   public final void idleWander() {
      ++this.idleTicks;
      if(this.state != 4) {
         // Walks end after patrolDelay ticks or on a 1 in 16 chance, turning to face owner when
         // one is set; rests end after half of patrolDelay or on a 1 in 12 chance.
         if(this.state == 1) {
            if(this.idleTicks > (long)this.patrolDelay || GameMath.nextInt(16) == 0) {
               this.idleTicks = 0L;
               this.state = 0;
               this.velX = 0;
               this.velY = 0;
               if(this.owner != null) {
                  if(this.posX > this.owner.posX) {
                     this.moveDir = 0;
                  } else {
                     this.moveDir = 2;
                  }
               }
            }
         } else if(this.state == 0) {
            this.velX = 0;
            this.velY = 0;
            if(this.idleTicks > (long)(this.patrolDelay / 2) || GameMath.nextInt(12) == 0) {
               this.idleTicks = 0L;
               this.state = 1;
               this.moveDir = GameMath.nextInt(4);
               this.startMove(this.moveSpeed);
            }
         }

      }
   }

   public final void followTarget() {
      if(this.chase != null) {
         // A chase taken more than timeout ms ago stops waiting and starts its attack with
         // inventory as its behaviour.
         if(GameCanvas.lastTickTime - this.lastActionTime > (long)this.timeout) {
            this.chase.behavior = this.inventory;
            this.onAttack(this.chase.behavior, this.chase.waypoints);
            return;
         }

         // A vanished target ends the chase without an attack.
         if(this.chase.target == null) {
            this.chase = null;
            return;
         }

         this.targetX = this.chase.target.posX;
         this.targetY = this.chase.target.posY;
         // Reach is measured from the next position; within reach the attack starts instead of a
         // move.
         if(Actor.distance(this.posX + this.velX, this.posY + this.velY, this.chase.target.posX, this.chase.target.posY) <= this.attackCooldown) {
            this.onAttack(this.chase.behavior, this.chase.waypoints);
            return;
         }

         // Re-targets only when the enemy is at least 4 px from the target on either axis.
         if(GameMath.abs(this.posX - this.targetX) >= 4 || GameMath.abs(this.posY - this.targetY) >= 4) {
            this.updateTarget();
         }
      }

   }

   public final void updatePath() {
      if(this.aiPath != null) {
         int step;
         // nextStep() returns -1 once the path is used up; until then only pathIndex advances.
         if((step = this.aiPath.nextStep()) != -1) {
            this.pathIndex = step;
            return;
         }

         // A finished path pulls in the next queued order. Only when there is none, or when no
         // path was set, does the enemy stand still.
         this.aiPath = null;
         if(this.chase == null) {
            this.nextTarget();
         }

         if(this.chase != null) {
            return;
         }
      }

      this.state = 0;
      this.stopMoving();
   }

   public void respawn() {
      // Picks a new walkable spot near destX/destY before the state below is reset; variant 0 then
      // also calls resetPosition().
      this.collectTrades();
      this.busy = false;
      this.owner = null;
      this.resetFlag = false;
      this.buffs.clear();
      this.effects.clear();
      this.attacks.clear();
      this.clearStatus();
      if(this.variant == 0) {
         this.resetPosition();
      }

      // Every counter goes back to its spawn value: -1 is the stopped value of the reset()
      // countdown, and 10 ticks is the death-slide length.
      this.deathTimer = 0;
      this.respawnTimer = -1;
      this.waitTicks = 0;
      this.maxTimer = 10;
      this.stuckTicks = 0;
      this.frameCounter = 0;
      this.state = 0;
      this.idleTicks = 0L;
      this.fadeDone = false;
      this.knockX = 0;
      this.knockY = 0;
      this.hp = this.maxHp;
      this.knockbackPower = 0;
      this.knockbackTimer = 0;
   }

   public void collectTrades() {
      int attempts = 0;
      boolean placed;

      // Pick a random spot near home that is walkable; fall back to home after 15 tries.
      do {
         this.posX = this.destX + GameMath.nextNonZero(48);
         this.posY = this.destY + GameMath.nextNonZero(48);
         int flag;
         // Walk flags 1 and -1 reject a spot; any other value accepts it.
         placed = (flag = GameCanvas.tileMap.walkFlagAt(this.posX, this.posY)) != 1 && flag != -1;
         ++attempts;
         if(attempts > 15) {
            placed = true;
            this.posX = this.destX;
            this.posY = this.destY;
         }
      } while(!placed);

   }

   public final void updateKnockback2() {
      // Each tick in state 4 moves the enemy by knockX/knockY until fadeDone is set.
      if(this.state == 4) {
         ++this.deathTimer;
         if(!this.fadeDone) {
            this.posX += this.knockX;
            this.posY += this.knockY;
            // With a running timer the push decays in steps: each time the timer drops to 0 or
            // below, power loses 2 and refills it, and each push component moves 1 toward zero.
            // onKilledBy() starts both at 0, so on that path the else branch runs.
            if(this.knockbackTimer > 0) {
               this.knockbackTimer -= 3;
               if(this.knockbackTimer <= 0 && this.knockbackPower > 2) {
                  this.knockbackPower -= 2;
                  this.knockbackTimer = this.knockbackPower;
                  if(GameMath.abs(this.knockX) > 1) {
                     this.knockX -= this.knockX / GameMath.abs(this.knockX);
                  }

                  if(GameMath.abs(this.knockY) > 1) {
                     this.knockY -= this.knockY / GameMath.abs(this.knockY);
                  }
               }
            } else {
               // Otherwise the push halves each tick, e.g. 16, 8, 4, 2, 1, 0.
               this.knockX >>= 1;
               this.knockY >>= 1;
            }

            // After maxTimer ticks (10 as set at death), effect 92 is queued at mid-body height
            // and the slide ends.
            if(this.deathTimer >= this.maxTimer) {
               BattleScene.queueSkillB((short)92, 0, this.posX, this.posY - this.bodyHeight / 2, (byte)this.moveDir, this);
               this.fadeDone = true;
            }
         }

      }
   }

   public final void checkDeath() {
      if(this.state == 4) {
         // Checked every 10th frame. With a respawn delay, the enemy respawns once the slide has
         // finished and more than respawnDelay whole seconds have passed since lastSeenTime; with
         // none it is flagged dead.
         if(GameCanvas.frameCounter % 10 == 0) {
            if(this.respawnDelay > 0) {
               if(this.fadeDone && (GameCanvas.lastTickTime - this.lastSeenTime) / 1000L > (long)this.respawnDelay) {
                  this.respawn();
               }
            } else {
               this.dead = true;
            }
         }

         if(this.deathEffect != null) {
            this.deathEffect = null;
         }

      }
   }

   public void applyPending() {
      // Only a chase with both a stage and waypoints is handed over; state 2 and a zeroed
      // frameCounter begin the queued action, and the empty chase slot lets nextTarget() take the
      // next order.
      if(this.chase != null && this.chase.behavior != null && this.chase.waypoints != null) {
         BattleScene.queueAi(this.chase.behavior, this, this.chase.waypoints);
         this.state = 2;
         this.frameCounter = 0;
         this.chase = null;
      }
   }

   public final void onKilledBy(Actor killer) {
      this.maxTimer = 10;
      this.hp = 0;
      this.state = 4;
      this.lastSeenTime = GameCanvas.lastTickTime;
      this.resetPosition();
      // Every pending order, the active one and each queued one, is passed to BattleScene.queueAi
      // with inventory as its stage.
      if(this.chase != null && this.chase.waypoints != null && this.inventory != null) {
         BattleScene.queueAi(this.inventory, this, this.chase.waypoints);
      }

      // buffs is emptied one entry at a time; --i keeps the index at 0 after each removal.
      for(int i = 0; i < this.buffs.size(); ++i) {
         this.chase = (ChaseController)this.buffs.get(i);
         if(this.chase != null && this.chase.waypoints != null && this.inventory != null) {
            BattleScene.queueAi(this.inventory, this, this.chase.waypoints);
         }

         this.buffs.remove(this.chase);
         --i;
      }

      this.chase = null;
      if(killer != null) {
         // Non-zero variants use Actor's death handling instead of the knockback below.
         if(this.variant != 0) {
            super.onKilledBy(killer);
            return;
         }

         short killerId = killer.spawnId;
         Enemy self = this;
         Actor attacker;
         // The killer is looked up again by spawnId; if it is not found, no knockback is set up.
         if((attacker = Actor.findActor(killerId, (byte)0)) != null && self != null) {
            int pushX = 0;
            int pushY = 0;
            if(attacker != null) {
               // Push away from the attacker, scaled down to a short distance.
               pushX = self.posX - attacker.posX << 1;
               // Both components shrink by 2/3 until the vector length is 20 or less; e.g. a 30 px
               // horizontal gap gives 60, 40, 26, then 17.
               for(pushY = self.posY - attacker.posY << 1; Actor.length(pushX, pushY) > 20; pushY = (pushY << 1) / 3) {
                  pushX = (pushX << 1) / 3;
               }
            }

            // Timer and power start at 0, so updateKnockback2() uses plain halving for this push.
            byte knockStart = 0;
            int fadeFrames = 10;
            self.lastSeenTime = GameCanvas.lastTickTime;
            self.state = 4;
            self.velX = 0;
            self.velY = 0;
            self.knockX = pushX;
            self.knockY = pushY;
            self.knockbackTimer = knockStart;
            self.knockbackPower = knockStart;
            self.maxTimer = fadeFrames;
            self.fadeDone = false;
         }
      }

   }

   public void onAttack(Stage stage, ObjectList waypoints) {
      // The base behaviour ignores both arguments and starts whatever chase is pending.
      this.applyPending();
   }

   public final void queueOrder(Stage stage, ObjectList waypoints) {
      // An active chase is completed before the new order joins the end of the queue.
      if(this.chase != null) {
         this.chase.complete();
      }

      this.buffs.add(new ChaseController(this, waypoints, stage));
      // busy makes nextTarget() hold back the attack when this order is taken.
      this.busy = true;
   }

   public final void drawEffects(Canvas2 canvas) {
      // Attached effects are drawn relative to the enemy's position.
      for(int i = 0; i < this.effects7.size(); ++i) {
         Actor2 effect;
         (effect = (Actor2)this.effects7.get(i)).renderAt(canvas, this.posX, this.posY);
      }

   }

   public final void onTick() {
      // Does nothing while BattleScene.target is in state 4; otherwise it acts on the player only
      // when the tile map's isValidCode() returns false.
      if(BattleScene.target.state == 4) {
         return;
      } else {
         if(!GameCanvas.tileMap.isValidCode()) {
            BattleScene.player.collectTrades();
         }

      }
   }

   public final void onCommand(int slot) {
      // Same guard as onTick(), but it forwards slot to the player's useSkillSlot().
      if(BattleScene.target.state == 4) {
         return;
      } else {
         if(!GameCanvas.tileMap.isValidCode()) {
            BattleScene.player.useSkillSlot(slot);
         }

      }
   }

   public final int getSubKind() {
      return this.kind;
   }

   public final void updateEffects3() {
      // With emitMode 1, skill 111 is queued at the enemy every 300 frames.
      if(this.emitMode == 1 && GameCanvas.frameCounter % 300 == 0) {
         BattleScene.queueSkillE((short)111, 0, this.posX, this.posY, this.spawnId, this.team, (byte)this.moveDir, this, 0);
      }

      for(int i = 0; i < this.effects7.size(); ++i) {
         Actor2 effect;
         (effect = (Actor2)this.effects7.get(i)).tick();
      }

   }

   public static MonsterData getTemplate(int id) {
      MonsterData data;
      // A miss creates an entry stamped with the current tick, caches it and requests the data, so
      // callers always get an object and must check loaded. cache must be non-null: after clears()
      // this throws until cinitclone() runs again.
      if((data = (MonsterData)cache.get(new StringBuffer().append(id).toString())) == null) {
         (data = new MonsterData(id)).lastUpdate = GameCanvas.lastTickTime;
         cache.put(new StringBuffer().append(id).toString(), data);
         ServerPacketSender.getInstance().sendByteShortG((byte)1, (short)id);
      }

      // Refresh the template from the server when it is older than 20 seconds.
      if((GameCanvas.lastTickTime - data.lastUpdate) / 1000L > 20L) {
         ServerPacketSender.getInstance().sendByteShortG((byte)1, (short)id);
      }

      return data;
   }

   public static void clears() {
      // Releases the template cache; getTemplate() needs cinitclone() to run before it can be used
      // again.
      cache = null;
   }

   public static void cinitclone() {
      new ObjectList();
      // Fresh, empty template cache.
      cache = new PropertyTable();
   }

   static {
      Static.regClass(26);
      cinitclone();
   }
}
