/*
 * Implements a monster variant that is placed at its spawn point, takes its hitbox and hit radius
 * from TileMap.mode, and gets its stats from MonsterData either in the constructor, when the data
 * is loaded, or later through onEvent. Until onEvent sets frenzied, render draws only a
 * placeholder image. tick either glides a disabled creature by its velocity until it stops, or
 * holds still during idleDelay, follows target path nodes, snaps home when off screen, or picks a
 * new target, and then runs the shared per-frame updates. collectItems starts an entrance from
 * just beside a shared reference x toward a random walkable spot near the spawn point.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;

public final class Creature2 extends Monster {
   public Creature2(short typeId, int spawnX, int spawnY, MonsterData data) {
      super(typeId, spawnX, spawnY);
      this.spawnTime = PirateWarCanvas.frameTime;
      this.kind = 1;
      this.styleId = 6;
      this.configId = data.key;
      this.typeId = typeId;
      // facing and moveDir hold the spawn x and y, and collectItems uses them as the centre when
      // it picks a destination.
      this.facing = spawnX;
      this.moveDir = spawnY;
      this.x = spawnX;
      this.y = spawnY;
      this.targetX = spawnX;
      this.targetY = spawnY;
      this.startX = spawnX;
      this.startY = spawnY;
      this.subType = 1;
      this.moveState = 0;
      this.attackCount = 0;
      // Mode 4 uses a 4 by 3 hitbox with hit radius 100, mode 6 uses 3 by 3, and other modes use 5
      // by 5; modes other than 4 use radius 26.
      if(TileMap.mode == 4) {
         this.setHitbox(4, 3);
         this.hitRadiusX = 100;
      } else if(TileMap.mode == 6) {
         this.setHitbox(3, 3);
         this.hitRadiusX = 26;
      } else {
         this.setHitbox(5, 5);
         this.hitRadiusX = 26;
      }

      this.sightRange = 60;
      this.idleTicks6 = MathUtil.randomRange(100, 150);
      this.rollRange = 80;
      this.pathTimeout = 3000;
      this.attackRange = 30;
      this.homeX = 0;
      // Without loaded data the stats stay unset and render keeps drawing the placeholder.
      if(data.loaded) {
         this.onEvent(data);
      }

      this.updateNameWidth();
   }

   public final void render(Graphics2 g) {
      if(!this.frenzied) {
         g.drawImage(GameHud.hudImage39, this.x, this.y, 33);
      } else if(this.state == 4) {
         if(!this.fallen) {
            g.drawImage(Actor.shadowImage, this.fallX + 1, this.fallY, 3);
            this.drawBodyAt(g, this.fallX, this.fallY - this.spin);
         }

      } else {
         if(!this.fallen) {
            this.drawStatus(g, 0);
            this.render2(g);
            this.drawOverlays(g);
         }

      }
   }

   public final void tick() {
      this.updateAnimation();
      Creature2 self = this;
      // collectItems sets disabled. The creature then drifts by the velocity from updateSteering
      // and is re-enabled with a 5 by 5 hitbox once both velocity components reach zero.
      if(this.disabled) {
         self.updateSteering();
         self.x += self.velocityX;
         self.y += self.velocityY;
         if(self.velocityX == 0 && self.velocityY == 0) {
            this.setHitbox(5, 5);
            this.disabled = false;
         }
      } else if(self.walkSpeed > 5) {
         this.setHitbox(5, 5);
      }

      if(!this.disabled) {
         if(this.idleDelay > 0) {
            --this.idleDelay;
            this.velocityX = 0;
            this.velocityY = 0;
         } else if(this.state != 4) {
            if(this.target != null) {
               if(this.state != 2) {
                  this.updateSteering();
               }

               if(this.target.done) {
                  this.target = null;
               } else if(MathUtil.abs(this.x - this.targetX) < this.walkSpeed && MathUtil.abs(this.y - this.targetY) < this.walkSpeed) {
                  this.target.advance();
               }
            } else if(this.state != 2 && this.state != 3 && this.animator == null) {
               // Outside mode 6, when neither the creature nor its target is on screen, it jumps
               // straight to the target and aims back at its start point instead of walking.
               if(!Actor.isVisibleTo(this) && !Actor.isOnScreen(this.targetX, this.targetY, this.hitRadiusX, this.height) && TileMap.mode != 6) {
                  this.x = this.targetX;
                  this.y = this.targetY;
                  this.targetX = this.startX;
                  this.targetY = this.startY;
                  this.velocityX = 0;
                  this.velocityY = 0;
                  if(this.state != 4) {
                     this.state = 0;
                  }
               } else {
                  this.updateTarget();
               }
            } else if(this.animator != null && this.state != 2) {
               this.state = 2;
            }

            if(this.state != 2 && this.state != 3) {
               this.dodgeStep(PirateWarCanvas.mapPanel.kindAtPixel(this.x + this.velocityX, this.y + this.velocityY));
            }
         }

         this.updateDeath();
         this.checkRespawn();
         super.tick();
         this.updateRecoil();
         this.applyKnockback();
         // Mode 6 skips the facing update.
         if(TileMap.mode != 6) {
            this.updateFacing2();
         }

         this.tickOverlays();
      }
   }

   /**
    * State 2 keeps tick from steering while the Animator drives the creature.
    */
   public final void onSkillHit(Path path, ObjectList items) {
      this.animator = new Animator(path, this, items);
      this.stopWalk();
      this.state = 2;
   }

   public final void idle() {
      // Plays attackFrames by animTick, and once animTick passes the last frame it returns to
      // state 0 on the first walk frame.
      if(this.animTick > this.attackFrames.length - 1) {
         this.state = 0;
         this.animTick = 0;
         this.frame = this.walkFrames[this.animTick];
      } else {
         this.frame = this.attackFrames[this.animTick];
      }
   }

   public final void dispatchPath() {
      if(this.target != null) {
         this.onPress(this.target.pathX, this.target.pathY);
         // Marks the node done so the next tick drops the target.
         this.target.done = true;
      }
   }

   public final void collectItems() {
      this.disabled = true;
      // The current position becomes the new start point that off-screen resets return to.
      this.startX = this.x;
      this.startY = this.y;
      this.velocityX = 0;
      this.velocityY = 0;
      this.setHitbox(10, 10);
      int attempts = 0;

      // pick a walkable spot near the spawn point, falling back to the spawn point after 15 tries
      boolean found;
      do {
         this.targetX = this.facing + MathUtil.nextNonZero(48);
         this.targetY = this.moveDir + MathUtil.nextNonZero(48);
         int tileKind;
         // Tile kinds 1 and -1 are rejected as destinations.
         found = (tileKind = PirateWarCanvas.mapPanel.kindAtPixel(this.targetX, this.targetY)) != 1 && tileKind != -1;
         ++attempts;
         if(attempts > 15) {
            found = true;
            this.targetX = this.facing;
            this.targetY = this.moveDir;
         }
      } while(!found);

      // Enters from 30 pixels left of the shared x or 30 pixels right of that x plus
      // Screen.offsetX, chosen at random and then clamped to 0 through the map's pixelWidth.
      if(MathUtil.nextIntBelow(2) == 0) {
         this.x = Page.sharedResource.x - 30;
      } else {
         this.x = Page.sharedResource.x + Screen.offsetX + 30;
      }

      if(this.x < 0) {
         this.x = 0;
      }

      if(this.x > PirateWarCanvas.mapPanel.pixelWidth) {
         this.x = PirateWarCanvas.mapPanel.pixelWidth;
      }

      this.y = this.targetY;
      // When the destination is off screen the entrance is skipped, and the creature is re-enabled
      // and placed directly on it.
      if(!Actor.isOnScreen(this.targetX, this.targetY, this.hitRadiusX, this.height)) {
         this.disabled = false;
         this.setHitbox(5, 5);
         this.x = this.targetX;
         this.y = this.targetY;
      }

   }

   /**
    * maxHp and hp both come from data.exp, height from speed, bodyId from attack and handId from
    * defense; setting frenzied switches render to the real body.
    */
   public final void onEvent(MonsterData data) {
      this.kind5 = data.type;
      this.name = data.label;
      this.maxHp = data.exp;
      this.slot = data.flags;
      this.subKind = data.rank;
      this.hp = data.exp;
      this.level = data.level;
      this.height = data.speed;
      this.bodyId = data.attack;
      this.handId = data.defense;
      this.applyEquipment(data.skillIds);
      this.frenzied = true;
   }
}
