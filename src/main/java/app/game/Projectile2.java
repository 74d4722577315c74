/*
 * An actor that spawns at least 48 px inside the map, flies for a counted number of frames, then
 * heads towards either an owner actor or a fixed screen point. It dies when that run ends or after
 * sixty seconds. reset moves it each frame and sets the flags that updateAndDraw and drawAt read;
 * once a screen target is chosen, drawing goes through drawAt. pickImage maps the team to an image
 * bank. triggerEffect reports the type and team to the server and starts a flash that reset ends
 * after 40 ticks.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;

public final class Projectile2 extends Actor {
   private long startTime;
   private int lifeSeconds;
   private int elapsedFrames;
   private int delayFrames;
   private int totalFrames;
   private int flashTimer;
   private byte moveMode;
   public int speed;
   private boolean homing;
   private boolean hasFinalTarget = false;
   public static ItemRef defaultImage;
   private Sprite2 trail = null;
   private boolean imageReady = false;

   static {
      Static.regClass(77);
      cinitclone();
   }

   /**
    * Toss launch: a random sideways speed, an upward speed and a count of airborne frames come
    * from the given ranges. moveMode 0 makes reset add 2 to the vertical speed on each of those
    * frames, so the arc falls back down.
    */
   public Projectile2(short typeId, byte team, String name, int posX, int posY, short itemId, byte variant) {
      this.typeId = typeId;
      this.team = team;
      this.name = name;
      // Clamps the spawn point to at least 48 px from each map edge; on a 400 px wide map, x 10
      // becomes 48 and x 390 becomes 352.
      if(posX < 48) {
         posX = 48;
      }

      if(posX > GameCanvas.tileMap.pixelWidth - 48) {
         posX = GameCanvas.tileMap.pixelWidth - 48;
      }

      if(posY < 48) {
         posY = 48;
      }

      if(posY > GameCanvas.tileMap.pixelHeight - 48) {
         posY = GameCanvas.tileMap.pixelHeight - 48;
      }

      this.posX = posX;
      this.posY = posY;
      this.itemId = itemId;
      this.variant = variant;
      this.bodyHeight = -1;
      this.frameWidth = -1;
      this.velX = GameMath.randomSignedInRange(1, 5);
      this.velY = -GameMath.randomInRange(3, 10);
      this.delayFrames = GameMath.randomInRange(5, 12);
      this.moveSpeed = 16;
      this.swayStep = 4;
      this.startTime = GameCanvas.lastTickTime;
      this.lifeSeconds = 60;
      this.flashing = false;
      this.moveMode = 0;
   }

   /**
    * Straight launch towards (destX, destY) at moveSpeed 8 with moveMode 1, so reset applies no
    * gravity and the step count becomes the number of moving frames.
    */
   public Projectile2(short typeId, byte team, String name, int startX, int startY, short itemId, byte variant, int destX, int destY) {
      this.typeId = typeId;
      this.team = team;
      this.name = name;
      if(startX < 48) {
         startX = 48;
      }

      if(startX > GameCanvas.tileMap.pixelWidth - 48) {
         startX = GameCanvas.tileMap.pixelWidth - 48;
      }

      if(startY < 48) {
         startY = 48;
      }

      if(startY > GameCanvas.tileMap.pixelHeight - 48) {
         startY = GameCanvas.tileMap.pixelHeight - 48;
      }

      this.posX = startX;
      this.posY = startY;
      this.itemId = itemId;
      this.variant = variant;
      this.bodyHeight = -1;
      this.frameWidth = -1;
      this.moveSpeed = 8;
      this.startTime = GameCanvas.lastTickTime;
      this.lifeSeconds = 60;
      this.flashing = false;
      this.moveMode = 1;
      int dy = destY - startY;
      int dx = destX - startX;
      Projectile2 self = this;
      // A zero delta on either axis becomes 1, so the path always has a nonzero component on both
      // axes.
      if(dy == 0) {
         dy = 1;
      }

      if(dx == 0) {
         dx = 1;
      }

      // split the straight path to the destination into steps of about moveSpeed
      int steps;
      // If distance gives 100 for dx 80 and dy 60, steps is 12, so the steps are 6 and 5 and
      // integer division leaves the flight a few pixels short. A distance under moveSpeed gives 0
      // steps, which become 1, so the whole delta is covered in one frame.
      if((steps = Actor.distance(dx, dy) / self.moveSpeed) == 0) {
         steps = 1;
      }

      int stepX = dx / steps;
      int stepY = dy / steps;
      int absStep = GameMath.abs(stepX);
      int absDelta = GameMath.abs(dx);
      if(absStep > absDelta) {
         stepX = dx;
      }

      absStep = GameMath.abs(stepY);
      absDelta = GameMath.abs(dy);
      if(absStep > absDelta) {
         stepY = dy;
      }

      self.delayFrames = steps;
      self.velX = stepX;
      self.velY = stepY;
   }

   /**
    * frameWidth starts at -1, so the image size is measured on the first draw that finds a loaded
    * image. The shadow sprite appears only after the flight frames run out.
    */
   public final void updateAndDraw(Canvas2 canvas) {
      if(this.hasFinalTarget) {
         this.drawAt(canvas, Scene.camera.x + this.posX, this.posY);
      } else {
         ItemRef image;
         if((image = this.pickImage()) != null && image.info != null) {
            if(this.frameWidth < 0) {
               this.bodyHeight = SpriteImage.scaledHeight(image.info.image);
               this.frameWidth = SpriteImage.scaledWidth(image.info.image);
            }

            int x = this.posX;
            int y = this.posY;
            if(this.delayFrames <= 0) {
               canvas.drawImage(ItemBar.sprite13, x, y - this.sway / 10 - 4, 33);
            }

            if(this.trail != null) {
               // The frame index is 0 to 9 and changes every third frame; a trail with fewer
               // frames falls back to frame 0, so with 4 frames and counter 21, frame 7 becomes 0.
               int frame = GameCanvas.frameCounter / 3 % 10;
               this.trail.drawFrame(frame > this.trail.frameCount - 1?0:frame, this.posX, this.posY, 0, 3, canvas);
            } else if(this.sway / 10 != 0) {
               canvas.drawRegion(image.info, 0, 0, this.frameWidth, this.bodyHeight + this.sway / 10, 0, x, y, 33);
            } else {
               canvas.drawImage(image.info, x, y, 33);
            }
         }

         if(BattleHud.mode == 1) {
            // Only team 3 passes its variant on as the label mode; other teams use 0.
            byte labelMode = 0;
            if(this.team == 3) {
               labelMode = this.variant;
            }

            this.drawLabel(canvas, labelMode, 0);
         } else if(this.comboCount > 0) {
            ItemBar.drawOutlinedText(canvas, (new StringBuffer("( ")).append(this.comboCount).append(" )").toString(), this.posX, this.posY - this.jumpHeight - this.bodyHeight - 18, 2, 6, 7);
         }

      }
   }

   /**
    * On the first call that finds a loaded image, an image at least twice as tall as it is wide
    * becomes a strip of square frames that then animates. Other images are drawn whole around the
    * point. imageReady is set only after an image is loaded, so an image that is still loading is
    * checked again on the next call.
    */
   public final void drawAt(Canvas2 canvas, int x, int y) {
      ItemRef image = this.pickImage();
      ItemRef loaded;
      if(!this.imageReady && (loaded = image) != null && loaded.info != null) {
         int width = SpriteImage.scaledWidth(loaded.info.image);
         int height = SpriteImage.scaledHeight(loaded.info.image);
         Projectile2 self = this;
         if(height / 2 >= width) {
            self.trail = new Sprite2(loaded.info, width, width);
         }

         self.imageReady = true;
      }

      if(image != null && image.info != null) {
         if(this.trail != null) {
            int frame = GameCanvas.frameCounter / 3 % 10;
            this.trail.drawFrame(frame > this.trail.frameCount - 1?0:frame, x, y, 0, 3, canvas);
            return;
         }

         if(this.bodyHeight == 0) {
            this.bodyHeight = SpriteImage.scaledHeight(image.info.image);
         }

         canvas.drawImage(image.info, x, y, 3);
      }

   }

   /**
    * Draws nothing while BattleScene.isActionBlocked(0) holds. The name appears only for drawMode
    * 0, and the combo counter sits 10 px higher than in updateAndDraw.
    */
   public final void drawLabel(Canvas2 canvas, byte overrideMode, int drawMode) {
      if(!BattleScene.isActionBlocked((byte)0)) {
         if(drawMode == 0) {
            ItemBar.pickFont(this.variant).drawString(canvas, this.name, this.posX, this.posY - this.jumpHeight - this.bodyHeight - 18, 2);
         }

         if(this.comboCount > 0) {
            ItemBar.drawOutlinedText(canvas, (new StringBuffer("( ")).append(this.comboCount).append(" )").toString(), this.posX, this.posY - this.jumpHeight - this.bodyHeight - 28, 2, 6, 7);
         }
      }

   }

   /**
    * The team value selects the image bank. Team 99 uses the shared default image. Any team not
    * listed gives null, which the draw methods skip.
    */
   private ItemRef pickImage() {
      if(this.team == 99) {
         return defaultImage;
      }

      if(this.team == 3) {
         return ImageBank.load(this.itemId, ImageBank.group3, (short)3000);
      }

      if(this.team == 4) {
         return ImageBank.load(this.itemId, ImageBank.group4, (short)2000);
      }

      if(this.team == 5) {
         return ImageBank.load(this.itemId, ImageBank.group5, (short)6000);
      }

      if(this.team == 7) {
         return ImageBank.load(this.itemId, ImageBank.group7, (short)6500);
      }

      if(this.team == 109) {
         return ImageBank.load(this.itemId, ImageBank.group109, (short)23000);
      }

      return null;
   }

   /**
    * The name is drawn 48 px to the right of the given point.
    */
   public final void drawNameBar(Canvas2 canvas, int x, int y) {
      ItemBar.drawTextWithFont(canvas, this.name, x + 48, y, 1, this.variant);
   }

   /**
    * Per-frame step, in order: flight movement, action trigger, homing movement or homing setup,
    * flash timer, lifetime, wobble and combo decay.
    */
   public final void reset() {
      if(!this.dead) {
         if(this.delayFrames > 0) {
            this.posX += this.velX;
            this.posY += this.velY;
            if(this.moveMode == 0) {
               this.velY += 2;
            }

            --this.delayFrames;
         }

         // Fires on every frame in which the flight count is 0 and autoTimer is 8, including
         // frames after homing has started.
         if(this.delayFrames == 0 && BattleScene.autoTimer == 8) {
            MenuOption.triggerAction(false);
         }

         // Homing moves by a fixed step each frame and kills the projectile once elapsedFrames
         // reaches totalFrames.
         if(this.homing) {
            ++this.elapsedFrames;
            this.posX += this.velX;
            this.posY += this.velY;
            if(this.elapsedFrames >= this.totalFrames) {
               this.dead = true;
            }
         } else if(this.delayFrames <= 0) {
            // Aims at the owner's position raised by half its body height. When a target is also
            // set, the target branch below runs afterwards and its path wins.
            if(this.owner != null) {
               // fly towards the middle of the owner's body
               Projectile2 self = this;
               self.targetX = this.owner.posX;
               self.targetY = self.owner.posY - self.owner.bodyHeight / 2;
               int dx = self.targetX - self.posX;
               int dy;
               if((dy = self.targetY - self.posY) == 0) {
                  dy = 1;
               }

               if(dx == 0) {
                  dx = 1;
               }

               int steps;
               if((steps = Actor.distance(dx, dy) / self.moveSpeed) == 0) {
                  steps = 1;
               }

               self.velX = dx / steps;
               self.velY = dy / steps;
               if(GameMath.abs(self.velX) > GameMath.abs(dx)) {
                  self.velX = dx;
               }

               if(GameMath.abs(self.velY) > GameMath.abs(dy)) {
                  self.velY = dy;
               }

               self.elapsedFrames = 0;
               // The extra frame means a 5-step path moves 6 times before the projectile dies.
               self.totalFrames = steps + 1;
               self.delayFrames = 0;
               self.homing = true;
            }

            // The x target is 40 px left of screen centre for side 0 and 100 px right of it
            // otherwise, with y fixed at 60. posX is shifted by the camera so the delta is
            // measured against that screen point; updateAndDraw adds the camera x back when it
            // draws through drawAt.
            if(this.target != null) {
               // fly to a fixed point on screen, depending on the target's side
               Projectile2 self = this;
               if(self.target.side == 0) {
                  self.targetX = Screen.screenCenterX - 40;
               } else {
                  self.targetX = Screen.screenCenterX + 100;
               }

               self.targetY = 60;
               self.posX -= Scene.camera.x;
               int dx = self.targetX - self.posX;
               int dy;
               if((dy = self.targetY - self.posY) == 0) {
                  dy = 1;
               }

               if(dx == 0) {
                  dx = 1;
               }

               int steps;
               if((steps = Actor.distance(dx, dy) / self.moveSpeed) == 0) {
                  steps = 1;
               }

               self.velX = dx / steps;
               self.velY = dy / steps;
               if(GameMath.abs(self.velX) > GameMath.abs(dx)) {
                  self.velX = dx;
               }

               if(GameMath.abs(self.velY) > GameMath.abs(dy)) {
                  self.velY = dy;
               }

               self.elapsedFrames = 0;
               self.totalFrames = steps + 1;
               self.delayFrames = 0;
               self.homing = true;
               self.hasFinalTarget = true;
            }
         }

         if(this.flashing) {
            ++this.flashTimer;
            if(this.flashTimer > 40) {
               this.flashing = false;
               this.flashTimer = 0;
            }
         }

         // The lifetime uses whole seconds of tick time since construction, so the projectile dies
         // on the first frame at or past 60 seconds.
         if((GameCanvas.lastTickTime - this.startTime) / 1000L >= (long)this.lifeSeconds) {
            this.dead = true;
         }

         if(TileMap.pathMode == 4) {
            this.wobble();
         }

         // Drops the combo count by one per second. Advancing comboTimer by 1000 instead of
         // setting it to now lets a late frame catch up by one step per frame.
         if(this.comboCount > 0 && GameCanvas.lastTickTime - this.comboTimer > 1000L) {
            --this.comboCount;
            this.comboTimer += 1000L;
         }

      }
   }

   /**
    * On about 1 frame in 40 the direction is picked at random. The step flips downward once sway
    * is above 0 and upward once it is below -50, so sway keeps to about -54 to 4; for example,
    * sway 2 moving up flips to -4 and becomes -2.
    */
   public final void wobble() {
      if(GameMath.nextInt(40) == 0) {
         if(GameMath.nextInt(2) == 0) {
            this.swayStep = 4;
         } else {
            this.swayStep = -4;
         }
      }

      if(this.sway > 0 && this.swayStep > 0) {
         this.swayStep = -4;
      } else if(this.sway < -50 && this.swayStep < 0) {
         this.swayStep = 4;
      }

      this.sway += this.swayStep;
   }

   public final void onTick() {
      this.triggerEffect(2);
   }

   /**
    * Only a living projectile sends its type id and team and starts the flash that reset counts
    * down.
    */
   public final void triggerEffect(int effectId) {
      if(!this.dead) {
         ServerPacketSender.getInstance().sendShortByteB(this.typeId, this.team);
         this.flashing = true;
      }
   }

   public static void cinitclone() {
   }

   /**
    * Clears the shared image, so team 99 draws nothing until a new one is set.
    */
   public static void clears() {
      defaultImage = null;
   }
}
