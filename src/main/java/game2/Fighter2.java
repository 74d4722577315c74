/*
 * Animates and drives one kind of monster that takes its sprite sheet and frame table from its
 * monster data. onMessage copies the data into the entity, then picks a frame table and a cell
 * count by kind, and sets isLocked once a table is in place. Until then, update draws only the
 * loading image. Each tick, onShow runs the shared physics and status steps, fires timed or random
 * bullets for some kinds and chooses a movement step, while update draws the current frame cut
 * from the sheet. The static frame tables are shared by all instances and must be rebuilt by
 * initTables after clearCache.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public final class Fighter2 extends Monster {
   // Frame tables, one row per action state; onMessage picks one by monster kind.
   public static int[][] standFrames;
   public static int[][] walkFrames3;
   public static int[][] idleFrames2;
   public static int[][] attackFrames2;
   public static int[][] specialFrames;
   private static int[][] guardFrames;
   private static int[][] hurtFrames;
   private static int[][] jumpFrames;
   private static int[][] dashFrames;
   private static int[][] slideFrames;
   private static int[][] crouchFrames;
   private static int[][] finisherFrames;
   public static int[][] rangedFrames;
   private static int[][] throwFrames;
   private static int[][] comboFrames;
   private static int[][] recoverFrames;
   /**
    * Direction the sprite last settled in. It starts at -1, so in mode 4 a newly built monster
    * also shows the held frame for its first few draws.
    */
   private int lastState;
   /**
    * offsetX and offsetY position the shadow passed to drawShadowVariant. A negative offsetY means
    * no shadow, which is the constructor default unless onMessage sets one.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Counts draws since moveDir changed in mode 4, and is reset to 0 once the direction is steady.
    */
   private int hitCount;
   /**
    * Set only for kind 12. While it is set, update forces jumpHeight to 30, so the sprite is drawn
    * 30 pixels above its position.
    */
   private boolean charging;
   /**
    * 0 fires nothing, 1 alternates variants 0 and 1 of bullet 116, and 2 fires bullet 117 at
    * random; see onShow.
    */
   private byte effectType;


   public Fighter2(short typeId, int x, int y, MonsterData data) {
      super(typeId, x, y);
      this.lastState = -1;
      this.offsetX = 0;
      this.offsetY = -1;
      this.hitCount = 0;
      this.charging = false;
      this.effectType = (byte)0;
      this.activatedAt = GameCanvas.lastTime;
      this.teamId = (byte)1;
      this.classId = (short)6;
      this.dataId = data.monsterId;
      this.typeId = typeId;
      this.x = x;
      this.y = y;
      this.posX = x;
      this.posY = y;
      this.dropChance = (short)1;
      this.moveDir = 0;
      this.hitHeight = -1;
      this.viewRangeX = -1;
      this.agility = (short)5;
      this.maxHealth = 0;
      // Mode 4 uses a 3 by 3 hit box and a maxHealth of -12, but onMessage may still overwrite
      // maxHealth for specific ids and kinds.
      if(TileMap.mode == 4) {
         this.setHitBox((short)3, (short)3);
         this.maxHealth = -12;
      } else {
         this.setHitBox((short)4, (short)4);
      }

      this.leashRange = 60;
      this.waitTicks = MathUtil.randomRange(100, 150);
      this.idleChance = 80;
      this.pursuitTimeout = 2000;
      this.chaseRange = 30;
      // Without loaded data no frame table is chosen here, so onMessage must run later with the
      // data before the monster can be drawn from a table.
      if(data.loaded) {
         this.onMessage(data);
      }

      this.measureName();
   }

   public final void update(Graphics2 g) {
      // isLocked false means no frame table has been chosen yet, so a placeholder image is drawn
      // at the current position instead.
      if(!this.isLocked) {
         g.drawImage(PanelRenderer.loadingImage, (int)this.posX, (int)this.posY, 33);
      } else {
         if(!this.flyDone) {
            this.drawStatus(g, -4);

            EntityHandle handle;
            // Projectile particles advance one animation cell every two ticks (tick / 2), and are
            // drawn only in mode 4 with full graphics.
            if(TileMap.mode == 4 && !GameCanvas.lowGraphics) {
               for(int i = 0; i < this.projectiles.size(); ++i) {
                  Particle particle = (Particle)this.projectiles.get(i);
                  Fighter.reserveFramesA.draw(particle.tick / 2, particle.x, particle.y, particle.flip, 3, g);
               }
            }

            handle = Assets.getImage(this.weaponId, Assets.monsterImages, (short)1000);
            int state;
            // An actionState beyond the table's last row falls back to row 0, and a frameTick past
            // the row's end wraps to 0, so both indexes stay inside the table.
            if((state = this.actionState) > this.stateFrames.length - 1) {
               state = 0;
            }

            if(this.frameTick > this.stateFrames[state].length - 1) {
               this.frameTick = (short)0;
            }

            if(this.charging) {
               this.jumpHeight = 30;
            }

            // offsetY below 0 disables the shadow; onMessage sets it for some kinds and ids.
            if(this.offsetY >= 0) {
               this.drawShadowVariant(g, this.posX, this.offsetX, this.offsetY);
            }

            if(handle.target != null) {
               // viewRangeX below 0 marks the cell size as not yet measured. The sheet is treated
               // as defense cells stacked vertically, so a sheet 280 pixels tall with defense 7
               // gives cells 40 pixels high. Both values are cached on the first draw, and defense
               // must be non-zero here.
               if(this.viewRangeX < 0) {
                  this.hitHeight = SpriteImage.getCellHeight(handle.target.image) / this.defense;
                  this.viewRangeX = SpriteImage.getCellWidth(handle.target.image);
               }

               // The table value is a cell index: cell 3 is cut from y = 3 * hitHeight.
               int frame = this.stateFrames[state][this.frameTick];
               if(TileMap.mode == 4) {
                  // after a direction change, hold the walk frame for a few ticks
                  if(this.lastState != this.moveDir) {
                     // The count reaches 4 on the fourth draw after a turn, when lastState adopts
                     // moveDir; the next draw then resets the count.
                     ++this.hitCount;
                     if(this.hitCount < 4) {
                        frame = this.stateFrames[1][0];
                     } else {
                        this.lastState = this.moveDir;
                     }
                  } else {
                     this.hitCount = 0;
                  }
               }

               // state 4 blinks during the last ticks of the fade
               if(this.actionState != 4 || this.fadeTicks < this.fadeDuration - 6 || this.fadeTicks % 2 == 0) {
                  // The source rectangle is one full-width cell, moveDir 2 selects transform 2,
                  // and the sprite is lifted by jumpHeight plus knockbackTimer. With fadeDuration
                  // 30, fade ticks 0 to 23 always draw, and from 24 on only even ticks draw.
                  g.drawRegion(handle.target, 0, frame * this.hitHeight, this.viewRangeX, this.hitHeight, this.moveDir == 2?2:0, this.posX, this.posY - this.jumpHeight - this.knockbackTimer, 33);
               }

            }
         }
      }
   }

   public final void onShow() {
      // The base update and the jump, knockback, respawn, death and status steps run every tick,
      // regardless of actionState.
      super.onShow();
      this.updateJump();
      this.updateKnockback();
      this.checkRespawn();
      this.updateDead();
      this.updateStatusEffects();
      if(this.actionState != 4) {
         if(this.effectType > 0) {
            if(this.effectType == 1) {
               // Adding waitTicks, a random value chosen at construction, offsets each monster's
               // firing phase. For frameCounter 85 and waitTicks 125 the sum is 210, so variant 0
               // fires; 15 frames later variant 1 fires, giving one bullet every 15 frames.
               if((GameCanvas.frameCounter + this.waitTicks) % 30 == 0) {
                  WorldScene.spawnBullet((short)116, 0, this.posX, this.posY - this.hitHeight / 2, (byte)this.moveDir, this);
               }

               if((GameCanvas.frameCounter + this.waitTicks) % 30 == 15) {
                  WorldScene.spawnBullet((short)116, 1, this.posX, this.posY - this.hitHeight / 2, (byte)this.moveDir, this);
               }
            } else if(this.effectType == 2 && (this.actionState == 1 || MathUtil.randomBelow(4) == 0) && MathUtil.randomBelow(2) == 0) {
               // The bullet spawns at a horizontal offset from MathUtil.randomNonZero(10). When
               // actionState is 1, only the second random check gates it.
               WorldScene.spawnBullet((short)117, 0, this.posX + MathUtil.randomNonZero(10), this.posY, (byte)this.moveDir, this);
            }
         }

         // States 2 and 3, like state 4 above, get no movement step.
         if(this.actionState != 3 && this.actionState != 2) {
            // While pushDir counts down, velocity is held at zero, so the monster stays put for
            // that many ticks.
            if(this.pushDir > 0) {
               --this.pushDir;
               this.velX = 0;
               this.velY = 0;
            } else if(this.type != 9 && this.type != 8 && this.type != 14) {
               if(this.targetLocked) {
                  if(this.attackTimer > 0) {
                     this.moveTowardY();
                  } else {
                     this.isSpecialSkin();
                  }
               } else {
                  this.moveTowardX();
               }
            } else {
               // Kinds 8, 9 and 14 do not wander. They steer toward equipBag's target when one is
               // set, and return to spawn (x, y) once neither their current spot nor their spawn
               // area is in view.
               if(this.equipBag != null) {
                  this.onMouseDown(this.equipBag.targetX, this.equipBag.targetY);
               }

               if(!Creature2.isInViewOf(this) && !Creature2.isInView(this.x, this.y, this.viewRangeX, this.hitHeight)) {
                  this.posX = this.x;
                  this.posY = this.y;
               }
            }
         }
      }

      // This check runs even in state 4: a kind 8, 9 or 14 monster more than 200 units from its
      // spawn is put back there.
      if((this.type == 9 || this.type == 8 || this.type == 14) && Creature2.distanceBetween(this.posX, this.posY, this.x, this.y) > 200) {
         this.posX = this.x;
         this.posY = this.y;
      }

      // The tile at the next position (current plus velocity) is passed on before projectiles
      // update and the monster turns to its target.
      this.updateFlick(GameCanvas.map.getAt(this.posX + this.velX, this.posY + this.velY));
      this.updateProjectiles();
      this.faceTarget();
   }

   public final void onMessage(MonsterData data) {
      this.type = data.kind;
      this.weaponId = data.defense;
      this.name = data.name;
      this.maxHp = data.exp;
      this.skinId = data.element;
      this.level = data.mapId;
      this.subType = data.rarity;
      // Id-specific offsets are applied first, so the kind cases below override them. For example,
      // id 114 of kind 15 ends with offsetX -1 and offsetY 1, not -2 and 0.
      if(data.monsterId == 75) {
         this.offsetY = 2;
         this.offsetX = -12;
         this.maxHealth = -4;
      } else if(this.dataId >= 115 && this.dataId <= 119) {
         this.jumpCount = 1;
      } else if(this.dataId == 121) {
         this.jumpCount = 2;
      } else if(this.dataId == 114) {
         this.offsetX = -2;
         this.offsetY = 0;
      }

      // Each case sets defense, the number of cells update splits the sprite sheet into, and the
      // frame table. The largest cell index in each table is exactly defense minus 1. Kinds with
      // no case, such as 7 and 13, change neither value.
      switch(data.kind) {
      case 0:
         this.defense = (short)5;
         this.stateFrames = idleFrames2;
         break;
      case 1:
         this.defense = (short)7;
         this.stateFrames = walkFrames3;
         break;
      case 2:
         this.defense = (short)8;
         this.stateFrames = attackFrames2;
         break;
      case 3:
         this.defense = (short)5;
         this.stateFrames = standFrames;
         break;
      case 4:
         this.defense = (short)7;
         this.stateFrames = specialFrames;
         // Kind 4 with weaponId 35 gets the alternating bullet effect and a shadow.
         if(this.weaponId == 35) {
            this.offsetY = 2;
            this.offsetX = -5;
            this.effectType = (byte)1;
         }
         break;
      case 5:
         this.defense = (short)6;
         this.stateFrames = guardFrames;
         break;
      case 6:
         this.defense = (short)6;
         this.stateFrames = hurtFrames;
         break;
      default:
         break;
      case 8:
         this.defense = (short)2;
         this.stateFrames = dashFrames;
         break;
      case 9:
         this.defense = (short)5;
         this.stateFrames = jumpFrames;
         break;
      case 10:
         this.defense = (short)4;
         this.stateFrames = slideFrames;
         break;
      case 11:
         this.defense = (short)7;
         this.stateFrames = crouchFrames;
         break;
      case 12:
         this.defense = (short)6;
         this.stateFrames = guardFrames;
         this.charging = true;
         this.offsetY = 0;
         break;
      case 14:
         this.defense = (short)4;
         this.stateFrames = finisherFrames;
         this.offsetY = 2;
         this.offsetX = -12;
         this.maxHealth = -4;
         // Kind 14 with weaponId 34 resets maxHealth to 0 and gets the random bullet effect.
         if(this.weaponId == 34) {
            this.maxHealth = 0;
            this.offsetY = 2;
            this.offsetX = -5;
            this.effectType = (byte)2;
         }
         break;
      case 15:
         this.defense = (short)9;
         this.stateFrames = rangedFrames;
         this.offsetX = -1;
         this.offsetY = 1;
         break;
      case 16:
         this.defense = (short)6;
         this.stateFrames = throwFrames;
         this.offsetY = 3;
         this.maxHealth = -5;
         break;
      case 17:
         this.defense = (short)4;
         this.stateFrames = comboFrames;
         this.offsetY = 0;
         this.offsetX = -1;
         if(this.dataId == 98) {
            this.effectType = (byte)2;
         }
         break;
      case 18:
         this.defense = (short)4;
         this.stateFrames = recoverFrames;
         this.offsetY = 0;
         this.offsetX = -1;
      }

      // isLocked is set here once a table is in place. A null table, for example after clearCache,
      // leaves the monster on the loading image.
      if(this.stateFrames != null) {
         this.isLocked = true;
      }
   }

   public static void initTables() {
      // Every table has five rows indexed by actionState 0 to 4. Each entry is a sheet cell index,
      // repeated for as many draws as that cell stays on screen, so {0, 0, 0, 0, 1, 1} shows cell
      // 0 for four draws, then cell 1 for two. Row 1 also supplies the held frame after a turn in
      // mode 4.
      standFrames = new int[][]{{0, 0, 0, 0, 1, 1}, {1, 1, 0, 0, 2, 2}, {3, 3, 3, 3, 2, 2, 2, 2}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}};
      walkFrames3 = new int[][]{{0, 0, 0, 0, 0, 1, 1, 1}, {2, 2, 3, 3, 4, 4}, {5, 5, 5, 5, 4, 4, 4, 4}, {6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, {6, 6, 6, 6, 6, 6}};
      idleFrames2 = new int[][]{{0, 0, 0, 0, 0, 0, 0, 1, 1, 1}, {1, 1, 1, 2, 2, 2}, {3, 3, 3, 3, 2, 2, 2, 2}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}};
      attackFrames2 = new int[][]{{0, 0, 0, 0, 0, 1, 1, 1}, {2, 2, 3, 3, 4, 4, 5, 5}, {6, 6, 6, 6, 5, 5, 5, 5}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7}};
      specialFrames = new int[][]{{0, 0, 0, 0, 0, 0, 0, 1, 1, 1}, {2, 2, 2, 3, 3, 3, 4, 4, 4, 1, 1, 1}, {5, 5, 5, 5, 4, 4, 4, 4}, {6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, {6, 6, 6, 6, 6, 6, 6, 6, 6, 6}};
      guardFrames = new int[][]{{0, 0, 0, 0, 0, 0, 0, 1, 1, 1}, {3, 3, 3, 3, 2, 2, 2, 2}, {3, 3, 3, 3, 4, 4, 4, 4}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5}};
      hurtFrames = new int[][]{{0, 0, 0, 0, 1, 1}, {3, 3, 2, 2, 1, 1}, {3, 3, 3, 3, 4, 4, 4, 4}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5}};
      jumpFrames = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1}, {0, 0, 0, 0, 1, 1}, {2, 2, 2, 3, 3, 3, 3}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}};
      dashFrames = new int[][]{{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}};
      slideFrames = new int[][]{{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1, 1}, {1, 1, 1, 2, 2, 2}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3}};
      crouchFrames = new int[][]{{0, 0, 0, 0, 0, 1, 1, 1}, {2, 2, 3, 3, 4, 4, 3, 3}, {5, 5, 5, 5, 4, 4, 4, 4}, {6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, {6, 6, 6, 6, 6, 6}};
      finisherFrames = new int[][]{{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1}, {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1}, {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1}, {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1}, {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1}};
      rangedFrames = new int[][]{{0, 0, 0, 0, 0, 1, 1, 1}, {1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2}, {4, 4, 5, 5, 5, 6, 6, 7, 7, 7}, {8, 8, 8, 8, 8, 8, 8, 8, 8}, {8, 8, 8, 8, 8, 8, 8, 8, 8}};
      throwFrames = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2}, {3, 3, 3, 4, 4, 4, 4, 4}, {5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5}};
      comboFrames = new int[][]{{0, 0, 0, 0, 2, 2, 2, 2}, {1, 1, 1, 2, 2, 3, 3, 3, 2, 2}, {1, 1, 1, 2, 2, 3, 3, 3, 2, 2}, {1, 1, 1, 2, 2, 3, 3, 3, 2, 2}, {1, 1, 1, 2, 2, 3, 3, 3, 2, 2}};
      recoverFrames = new int[][]{{0, 0, 0, 0, 1, 1, 1, 1}, {1, 1, 2, 2, 1, 1, 3, 3}, {1, 1, 2, 2, 1, 1, 3, 3}, {1, 1, 2, 2, 1, 1, 3, 3}, {1, 1, 2, 2, 1, 1, 3, 3}};
   }

   static {
      // Registers class 32 and builds the tables before any instance can call onMessage.
      Static.regClass(32);
      initTables();
   }

   public static void clearCache() {
      // Frees every table. initTables must run again before onMessage, or new monsters get a null
      // stateFrames.
      standFrames = null;
      walkFrames3 = null;
      idleFrames2 = null;
      attackFrames2 = null;
      specialFrames = null;
      guardFrames = null;
      hurtFrames = null;
      jumpFrames = null;
      dashFrames = null;
      slideFrames = null;
      crouchFrames = null;
      finisherFrames = null;
      rangedFrames = null;
      throwFrames = null;
      comboFrames = null;
      recoverFrames = null;
   }
}
