/*
 * Map object drawn as a layered figure: four part sprites drawn through PartRenderer, an optional
 * weapon icon, an animated name strip, and short-lived Particle effects kept in effects8. Each
 * onShow call advances the particles, applies a small random vertical sway, and once respawnTimer
 * reaches zero moves the figure to PacketHandler.hiddenY. respawn puts it back and restarts the
 * timer. update draws in three passes: first the back particles (state -1) and part 0, then parts
 * 1 and 2, the weapon icon and the pose part, and last part 3, the name strip and the front
 * particles (state >= 0). The static sprite sheets are shared by every fighter and are nulled by
 * clears.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

public final class Fighter extends MapObject {
   /**
    * Icon id of the owner's weapon; -1 means no icon is drawn.
    */
   private short weaponId2 = -1;
   /**
    * Set by spawnEffect and consumed by clearEffectFlags.
    */
   private boolean effectsPending = true;
   public boolean active = true;
   /**
    * Horizontal shift from the base x toward the facing side.
    */
   public int offsetX = 12;
   /**
    * Shared vertical shift for the name strip, shadow and particles: 12 after cinitclone and 0
    * after clears.
    */
   public static int groundOffset = 0;
   /**
    * Pose drawn as part layer pose + 100; -1 is drawn as pose 3.
    */
   private byte poseIndex = 2;
   public static SpriteImage shadowSprite;
   public static SpriteImage nameSpriteA;
   public static SpriteImage nameSpriteB;
   public static SpriteImage nameSpriteC;
   public static SpriteSheet defaultFrames;
   public static SpriteSheet effectFrames;
   public static SpriteSheet reserveFramesA;
   public static SpriteSheet reserveFramesB;
   public static SpriteSheet alternateFrames;
   public ObjectList effects8 = new ObjectList();
   public int popupX;
   public int popupY;
   public int popupTimer;
   public int popupSize;
   /**
    * Index 0 is drawn in the back pass, 1 and 2 in the middle pass and 3 in the front pass, so a
    * non-null array needs at least four entries.
    */
   public short[] partSprites = new short[]{0, 1, 2, 3};
   /**
    * Frames left before onShow hides the fighter; it restarts at 40 on each respawn.
    */
   private int respawnTimer = 40;
   private int swaySpeed = 3;
   private int swayAmount;

   /**
    * Direction 2 gives facing 2, and any other value gives facing 0. posX is then moved by
    * offsetX, so baseX 100 with direction 2 gives 112 and any other direction gives 88. The fourth
    * argument is not read.
    */
   public Fighter(short typeId, int baseX, int posY, int ignored, byte direction) {
      super();
      this.viewRangeX = 100;
      this.hitHeight = 70;
      this.headOffset = -50;
      this.typeId = typeId;
      this.posY = posY;
      this.groundY = this.posY + this.headOffset;
      this.jumpHeight = 0;
      this.facing = (byte)(direction == 2 ? 2 : 0);
      this.posX = baseX + (direction == 2 ? this.offsetX : -this.offsetX);
      Creature2 owner;
      // A weapon icon is kept only if the owner creature is found, has a weapon, and the game is
      // not in noWeaponMode.
      if ((owner = Creature2.find(typeId, (byte)0)) != null && owner.weapon != null && GameCanvas.currentMode != GameCanvas.noWeaponMode) {
         this.weaponId2 = owner.weapon.iconId;
      }

      this.kind = 1;
   }

   /**
    * Keeps the given array itself as partSprites.
    */
   public final void setParts(short[] parts, byte pose) {
      this.partSprites = parts;
      this.poseIndex = pose;
   }

   public final void update(Graphics2 graphics) {
      // An inactive fighter draws nothing. The pass order sets which layer covers which.
      if (this.active) {
         this.drawLayerBack(graphics);
         this.drawWeaponOverlay(graphics);
         this.drawFront(graphics);
      }

   }

   public final void onShow() {
      // Particles age and the timer counts down before the hide check, so the fighter hides on the
      // 40th call after respawn. groundY is recomputed last so it follows any move to hiddenY.
      this.advanceEffects();
      this.updateBob();
      if (this.respawnTimer <= 0) {
         this.posY = PacketHandler.hiddenY;
      }

      this.groundY = this.posY + this.headOffset;
   }

   /**
    * Shares the positioning rule of the constructor and also opens a small popup at the fighter.
    * groundY is only updated on the next onShow.
    */
   public final void respawn(int baseX, int posY, int jumpHeight, byte direction) {
      this.posY = posY;
      this.jumpHeight = jumpHeight;
      this.facing = (byte)(direction == 2 ? 2 : 0);
      this.posX = baseX + (direction == 2 ? this.offsetX : -this.offsetX);
      this.showPopup(0, 0);
      this.respawnTimer = 40;
   }

   public final void spawnEffect(int baseX, int baseY, int type, byte variant, int velocity) {
      // The pending flag is set even under lowGraphics, where no particle is created.
      this.effectsPending = true;
      if (!GameCanvas.lowGraphics) {
         Particle particle;
         (particle = new Particle()).type = type;
         // Type -1 starts at the fighter itself. Type 0 starts MathUtil.randomRange(20, 48) pixels
         // toward the facing side. Type 1 starts at offsetX plus a random jitter. Type 2 starts
         // with state -1 and so is drawn in the back pass. Any other type keeps the Particle
         // defaults for position, velocity and frameStep.
         if (type == -1) {
            particle.x = this.posX;
            particle.y = this.posY;
            particle.velX = velocity;
            particle.frameStep = 3;
         } else if (type == 0) {
            int spread = MathUtil.randomRange(20, 48);
            particle.x = baseX + (this.facing == 2 ? spread : -spread);
            particle.y = baseY + groundOffset - 3 + this.jumpHeight / 2;
            particle.velX = velocity;
            particle.frameStep = 2;
         } else if (type == 1) {
            int jitter = MathUtil.randomNonZero(30);
            particle.x = baseX + (this.facing == 2 ? this.offsetX : -this.offsetX) + jitter;
            particle.y = baseY + groundOffset - 3 + this.jumpHeight / 2;
            particle.velX = velocity;
            particle.frameStep = 3;
         } else if (type == 2) {
            particle.x = baseX + (this.facing == 2 ? this.offsetX : -this.offsetX);
            particle.y = baseY + groundOffset - 4 + this.jumpHeight / 2;
            particle.velX = velocity;
            particle.frameStep = 3;
            particle.state = -1;
         }

         particle.variant = variant;
         // Lifetime covers seven animation frames, so a frameStep of 3 lives for 21 updates and a
         // frameStep of 2 for 14.
         particle.lifetime = 7 * particle.frameStep;
         this.effects8.add(particle);
      }
   }

   public final void drawBodyAndEffects(Graphics2 graphics, byte level) {
      int index;
      if (this.partSprites != null) {
         PartRenderer.draw(graphics, this.partSprites[3], 3, this.posX, this.posY, this.jumpHeight, this.facing);
      }

      if (!GameCanvas.lowGraphics) {
         // Level 0 uses nameSpriteA, or nameSpriteC when alternate sprites are on (and no strip at
         // all while menuState is 2). Any other level uses nameSpriteB. The source row 12 *
         // (frameCounter / 12 % 2) switches between rows 0 and 12 every 12 ticks; for example,
         // frameCounter 30 gives row 0 and 40 gives row 12.
         if (level == 0) {
            if (DisplayOptions.useAltSprites) {
               if (Game.gameState.menuState != 2) {
                  graphics.drawSprite(nameSpriteC, 0, 12 * (GameCanvas.frameCounter / 12 % 2), 78, 12, this.facing, this.posX, this.posY + groundOffset + 2, 3);
               }
            } else {
               graphics.drawSprite(nameSpriteA, 0, 12 * (GameCanvas.frameCounter / 12 % 2), 78, 12, this.facing, this.posX, this.posY + groundOffset + 2, 3);
            }
         } else {
            graphics.drawSprite(nameSpriteB, 0, 12 * (GameCanvas.frameCounter / 12 % 2), 78, 12, this.facing, this.posX, this.posY + groundOffset + 2, 3);
         }
      }

      // drawFront passes nightLevel itself while a loaded overlay exists, so front particles are
      // hidden then.
      if (level != GameCanvas.nightLevel) {
         for(index = 0; index < this.effects8.size(); ++index) {
            Particle particle;
            if ((particle = (Particle)this.effects8.get(index)).state >= 0) {
               if (particle.type == 2) {
                  effectFrames.draw(particle.age / particle.frameStep % effectFrames.frameCount, particle.x, particle.y, particle.variant, 3, graphics);
               } else if (particle.type == -1) {
                  SpriteSheet frames = defaultFrames;
                  if (DisplayOptions.useAltSprites) {
                     frames = alternateFrames;
                  }

                  frames.draw(particle.age / particle.frameStep % frames.frameCount, this.posX + (this.facing == 2 ? 37 : -37), this.posY + this.jumpHeight / 2 + groundOffset - 3, this.facing, 3, graphics);
               } else {
                  SpriteSheet frames = defaultFrames;
                  if (DisplayOptions.useAltSprites) {
                     frames = alternateFrames;
                  }

                  frames.draw(particle.age / particle.frameStep % frames.frameCount, particle.x, particle.y, particle.variant, 3, graphics);
               }
            }
         }
      }

   }

   /**
    * Level stays 0 unless an overlay exists and has loaded.
    */
   public final void drawFront(Graphics2 graphics) {
      byte level = 0;
      if (GameCanvas.overlay != null && GameCanvas.overlay.loaded) {
         level = GameCanvas.nightLevel;
      }

      this.drawBodyAndEffects(graphics, level);
   }

   /**
    * Each particle moves by velX and ages by one, and is removed once its age reaches its
    * lifetime. respawnTimer stops at 0.
    */
   public final void advanceEffects() {
      int index;
      Particle particle;
      for(index = 0; index < this.effects8.size(); ++index) {
         particle = (Particle)this.effects8.get(index);
         particle.x += particle.velX;
         ++particle.age;
         if (particle.age >= particle.lifetime) {
            this.effects8.remove(particle);
         }
      }

      if (this.respawnTimer > 0) {
         --this.respawnTimer;
      }

   }

   public final void updateBob() {
      // About one call in 40 picks a random sway direction. The bound checks after it still win,
      // so swayAmount stays between -33 and 3. Integer division then keeps jumpHeight between -3
      // and 0; for example, -33 / 10 is -3 and 3 / 10 is 0.
      if (MathUtil.randomBelow(40) == 0) {
         if (MathUtil.randomBelow(2) == 0) {
            this.swaySpeed = 3;
         } else {
            this.swaySpeed = -3;
         }
      }

      if (this.swayAmount > 0 && this.swaySpeed > 0) {
         this.swaySpeed = -3;
      } else if (this.swayAmount < -30 && this.swaySpeed < 0) {
         this.swaySpeed = 3;
      }

      this.swayAmount += this.swaySpeed;
      this.jumpHeight = this.swayAmount / 10;
   }

   /**
    * Moves every current particle to the back pass (state -1) once after new effects were spawned,
    * then clears the flag, so later calls change nothing until the next spawn.
    */
   public final void clearEffectFlags() {
      if (this.effectsPending) {
         for(int index = 0; index < this.effects8.size(); ++index) {
            ((Particle)this.effects8.get(index)).state = -1;
         }
      }

      this.effectsPending = false;
   }

   /**
    * With offsetX 12, the popup x is posX - 32 + offsetX when facing 2 and posX - 28 + offsetX
    * otherwise. The popup lasts 60 ticks at size 8.
    */
   public final void showPopup(int offsetX, int offsetY) {
      this.popupX = this.posX - (this.facing == 2 ? this.offsetX - 10 : -this.offsetX + 10) - 30 + offsetX;
      this.popupY = this.posY + offsetY;
      this.popupTimer = 60;
      this.popupSize = 8;
   }

   /**
    * With offsetX 12, the popup x is posX - 11 when facing 2 and posX - 17 otherwise. The popup
    * lasts 90 ticks at size 12, 6 pixels above posY.
    */
   public final void showBigPopup() {
      this.popupX = this.posX - (this.facing == 2 ? this.offsetX - 15 : -this.offsetX + 15) - 14;
      this.popupY = this.posY - 6;
      this.popupTimer = 90;
      this.popupSize = 12;
   }

   // True when the fighter's bounds overlap the visible screen area.
   public final boolean moveTowardX() {
      // Horizontally the test spans viewRangeX / 2 on each side of posX + drawOffsetX. Vertically
      // it spans hitHeight upward from posY + jumpHeight + 10.
      return this.posX + this.drawOffsetX + this.viewRangeX / 2 >= Screen.instance.x && this.posX + this.drawOffsetX - this.viewRangeX / 2 <= Screen.instance.x + GameConfig.screenWidth && this.posY + this.jumpHeight + 10 >= Screen.instance.y && this.posY + this.jumpHeight + 10 - this.hitHeight <= Screen.instance.y + GameConfig.screenHeight;
   }

   public final void drawLayerBack(Graphics2 graphics) {
      int index;
      for(index = 0; index < this.effects8.size(); ++index) {
         Particle particle;
         // Only particles marked -1 are drawn here, and part 0 is drawn after them so it covers
         // them.
         if ((particle = (Particle)this.effects8.get(index)).state == -1) {
            if (particle.type == 2) {
               effectFrames.draw(particle.age / particle.frameStep % effectFrames.frameCount, particle.x, particle.y, particle.variant, 3, graphics);
            } else if (particle.type == -1) {
               SpriteSheet frames = defaultFrames;
               if (DisplayOptions.useAltSprites) {
                  frames = alternateFrames;
               }

               frames.draw(particle.age / particle.frameStep % frames.frameCount, this.posX + (this.facing == 2 ? 37 : -37), this.posY + this.jumpHeight / 2 + groundOffset - 3, this.facing, 3, graphics);
            } else {
               SpriteSheet frames = defaultFrames;
               if (DisplayOptions.useAltSprites) {
                  frames = alternateFrames;
               }

               frames.draw(particle.age / particle.frameStep % frames.frameCount, particle.x, particle.y, particle.variant, 3, graphics);
            }
         }
      }

      if (this.partSprites != null) {
         PartRenderer.draw(graphics, this.partSprites[0], 0, this.posX, this.posY, this.jumpHeight, this.facing);
      }

   }

   public final void drawWeaponOverlay(Graphics2 graphics) {
      EntityHandle icon;
      if (this.partSprites != null) {
         PartRenderer.draw(graphics, this.partSprites[1], 1, this.posX, this.posY, this.jumpHeight, this.facing);
         PartRenderer.draw(graphics, this.partSprites[2], 2, this.posX, this.posY, this.jumpHeight, this.facing);
         int offset;
         // The icon swaps between 16 and 15 pixels to the facing side every 6 ticks. It is drawn
         // 30 pixels above posY and shifted by -jumpHeight.
         if (this.weaponId2 >= 0 && (icon = Potion.getLargeIcon(this.weaponId2)) != null && icon.target != null) {
            int bob = GameCanvas.frameCounter / 6 % 2;
            offset = -(16 - bob);
            if (this.facing == 2) {
               offset = 16 - bob;
            }

            graphics.drawImage(icon.target, this.posX + offset, this.posY - 30 - this.jumpHeight, 3);
         }

         byte pose = this.poseIndex;
         if (this.poseIndex == -1) {
            pose = 3;
         }

         // The pose part uses sprite 0 with layer pose + 100, so pose -1 becomes layer 103.
         PartRenderer.draw(graphics, (short)0, pose + 100, this.posX, this.posY, this.jumpHeight, this.facing);
      }

   }

   public final void drawShadow(Graphics2 graphics) {
      // Draws a 59 by 39 frame flipped by facing, with anchor 33, at posY + groundOffset - 6 -
      // jumpHeight.
      graphics.drawSprite(shadowSprite, 0, 0, 59, 39, this.facing, this.posX, this.posY + groundOffset - 6 - this.jumpHeight, 33);
   }

   static {
      // Registers the class with Static and sets groundOffset to 12 through cinitclone.
      Static.regClass(4);
      cinitclone();
   }

   public static void cinitclone() {
      groundOffset = 12;
   }

   public static void clears() {
      groundOffset = 0;
      shadowSprite = null;
      nameSpriteA = null;
      nameSpriteB = null;
      nameSpriteC = null;
      defaultFrames = null;
      effectFrames = null;
      reserveFramesA = null;
      reserveFramesB = null;
      alternateFrames = null;
   }
}
