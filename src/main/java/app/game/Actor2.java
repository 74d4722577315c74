/*
 * Base class for moving game objects. It keeps position, velocity, timers and sprite slots, and
 * tick adds one velocity step per call. computeStep and computeStepAt split a displacement into
 * zoom-sized steps and load them into a Projectile or into this object's own velocity and
 * lifespan. steerToward homes in on an Actor, turning at most 15 degrees a call. applyKnockback
 * and setStateOn put a victim Actor into state 3. The render, input, spawn and remove hooks are
 * empty here for subclasses to fill.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public class Actor2 {
   public int flashTimer = 0;
   public int stage;
   /**
    * Step count set by computeStep when no Projectile is given; steerToward also ends once
    * hitCount passes it.
    */
   public int lifespan;
   public int posX;
   public int posY;
   public int left;
   public int top;
   public int age;
   public int spriteIndex;
   /**
    * Step length. computeStep divides the distance by it, steerToward raises aimSpeed toward it,
    * and zoom / 1000 is the arrival radius.
    */
   public int zoom;
   public int velX;
   public int velY;
   public int width;
   public int height;
   public int padding;
   public int count;
   public int cellWidth;
   public int radius;
   public short kind;
   public byte facing;
   public int tint = 0;
   public int health;
   public long stamp;
   public boolean visible;
   public boolean dead;
   public boolean paused = false;
   public SpriteImage sprite;
   public SpriteImage shadow;
   public SpriteImage glow;
   public SpriteImage trail;
   public SpriteImage effect;
   public Actor target;
   public Actor aim;
   public boolean solid;
   public byte phase = 1;
   public ObjectList camera;
   public int hitCount = 0;
   public int angle;
   public int aimDx;
   public int aimDy;
   public int aimSpeed;
   /**
    * All three tables are indexed by a direction from 0 to 23: drawFrame reads sizeTable and
    * stepTable, and lookupAngleStep reads angleTable.
    */
   private int[] sizeTable = new int[]{0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2};
   private int[] stepTable = new int[]{2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2};
   private int[] angleTable = new int[]{12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13};

   public void render(Canvas2 canvas) {
   }

   public void renderAt(Canvas2 canvas, int x, int y) {
   }

   public boolean isActive() {
      return true;
   }

   public void tick() {
      ++this.age;
      this.posX += this.velX;
      this.posY += this.velY;
   }

   public void handleInput(ObjectList list) {
   }

   /**
    * Zero components become 1 and steps is at least 1, so neither division is by zero. If
    * Actor.distance gives 500 and zoom is 100, steps is 5, and dx 300, dy 400 become steps of 60
    * and 80. Without a Projectile, velocity and lifespan take the steps, so tick covers the
    * distance in that many ticks. The argument is returned as given, so null in gives null out.
    */
   public final Projectile computeStep(int dx, int dy, Projectile projectile) {
      if (dy == 0) {
         dy = 1;
      }

      if (dx == 0) {
         dx = 1;
      }

      int steps;
      if ((steps = Actor.distance(dx, dy) / this.zoom) == 0) {
         steps = 1;
      }

      int stepX = dx / steps;
      int stepY = dy / steps;
      if (GameMath.abs(stepX) > GameMath.abs(dx)) {
         stepX = dx;
      }

      if (GameMath.abs(stepY) > GameMath.abs(dy)) {
         stepY = dy;
      }

      if (projectile != null) {
         projectile.posX = this.posX;
         projectile.posY = this.posY;
         projectile.stepX = stepX;
         projectile.stepY = stepY;
         projectile.left = this.left;
         projectile.top = this.top;
         projectile.divisor = steps;
      } else {
         this.lifespan = steps;
         this.velX = stepX;
         this.velY = stepY;
      }

      return projectile;
   }

   /**
    * Same split as computeStep, but the Projectile starts at the given x, y, left and top.
    */
   public final Projectile computeStepAt(int dx, int dy, Projectile projectile, int x, int y, int left, int top) {
      if (dy == 0) {
         dy = 1;
      }

      if (dx == 0) {
         dx = 1;
      }

      int steps;
      if ((steps = Actor.distance(dx, dy) / this.zoom) == 0) {
         steps = 1;
      }

      int stepX = dx / steps;
      int stepY = dy / steps;
      if (GameMath.abs(stepX) > GameMath.abs(dx)) {
         stepX = dx;
      }

      if (GameMath.abs(stepY) > GameMath.abs(dy)) {
         stepY = dy;
      }

      if (projectile != null) {
         projectile.posX = x;
         projectile.posY = y;
         projectile.stepX = stepX;
         projectile.stepY = stepY;
         projectile.left = left;
         projectile.top = top;
         projectile.divisor = steps;
      } else {
         this.lifespan = steps;
         this.velX = stepX;
         this.velY = stepY;
      }

      return projectile;
   }

   /**
    * Calls onRemove and returns true when there is no goal, the goal is within reach, or hitCount
    * passes lifespan; otherwise it moves and returns false.
    */
   public final boolean steerToward(Actor goal, int option) {
      if (goal == null) {
         this.onRemove();
         return true;
      } else {
         int dx = goal.posX - this.posX;
         // Aims at the goal's vertical middle by subtracting half its bodyHeight.
         int dy = goal.posY - (goal.bodyHeight >> 1) - this.posY;
         ++this.hitCount;
         if (GameMath.abs(dx) < this.zoom / 1000 && GameMath.abs(dy) < this.zoom / 1000 || this.hitCount > this.lifespan) {
            this.onRemove();
            return true;
         } else {
            int heading;
            // The heading turns only when the goal lies within 90 degrees of it or is more than 64
            // units away, since 64 squared is 4096.
            if (Math.abs((heading = GameMath.angle(dx, dy)) - this.angle) < 90 || dx * dx + dy * dy > 4096) {
               if (Math.abs(heading - this.angle) < 15) {
                  this.angle = heading;
               } else if (heading - this.angle >= 0 && heading - this.angle < 180 || heading - this.angle < -180) {
                  this.angle = GameMath.normalizeAngle(this.angle + 15);
               } else {
                  this.angle = GameMath.normalizeAngle(this.angle - 15);
               }
            }

            if (this.aimSpeed < this.zoom) {
               this.aimSpeed += 2048;
            }

            this.aimDx = this.aimSpeed * GameMath.cos(this.angle) >> 10;
            this.aimDy = this.aimSpeed * GameMath.sin(this.angle) >> 10;
            // The move is the remaining offset plus the aim vector, shifted right by 10, so a far
            // goal also pulls directly.
            int moveX = (dx = dx + this.aimDx) >> 10;
            this.posX += moveX;
            int moveY = (dy = dy + this.aimDy) >> 10;
            this.posY += moveY;
            return false;
         }
      }
   }

   public void onSpawn() {
   }

   public void onRemove() {
   }

   /**
    * Strength 0 only lifts the victim. Strengths 1 and 2 push it 4 or 6 units by this actor's
    * facing and lift it higher, and -1 clears the push. jumpHeight is written only when it is 0,
    * so a victim already in the air keeps its arc.
    */
   public final void applyKnockback(int strength, Actor victim) {
      if (victim != null && !victim.isInteractable()) {
         if (strength == -1) {
            victim.knockbackX = 0;
         }

         if (strength == 0) {
            if (victim.jumpHeight == 0) {
               victim.jumpHeight = 12;
            }
         } else if (strength == 1) {
            if (this.facing == 0) {
               victim.knockbackX = -4;
            } else {
               victim.knockbackX = 4;
            }

            if (victim.jumpHeight == 0) {
               victim.jumpHeight = 16;
            }
         } else if (strength == 2) {
            if (this.facing == 0) {
               victim.knockbackX = -6;
            } else {
               victim.knockbackX = 6;
            }

            if (victim.jumpHeight == 0) {
               victim.jumpHeight = 20;
            }
         }

         // Path mode 4, and team 1 victims of sub-kind 8 or 9, get no horizontal push.
         if (TileMap.pathMode == 4) {
            victim.knockbackX = 0;
         }

         if (victim.team == 1 && (victim.getSubKind() == 9 || victim.getSubKind() == 8)) {
            victim.knockbackX = 0;
         }

         // A victim in state 4 or 2, or with no hp left, gets neither push nor lift. Any other
         // victim restarts at frame 0 of state 3 and stops moving.
         if (victim.state != 4 && victim.state != 2 && victim.hp > 0) {
            victim.state = 3;
            victim.frameCounter = 0;
            victim.stopMoving();
         } else {
            victim.knockbackX = 0;
            victim.jumpHeight = 0;
         }

      }
   }

   /**
    * Unlike applyKnockback, this writes jumpHeight even in state 4 or 2 and does not check hp.
    */
   public static void setStateOn(int jumpHeight, Actor actor) {
      if (actor != null && !actor.isInteractable()) {
         actor.jumpHeight = jumpHeight;
         if (actor.state != 4 && actor.state != 2) {
            actor.state = 3;
            actor.frameCounter = 0;
         }

      }
   }

   public final void drawFrame(Canvas2 canvas, SpriteImage image, int direction, int x, int y) {
      image.drawFrame(this.sizeTable[direction], x, y, this.stepTable[direction], 3, canvas);
   }

   /**
    * Degrees above 345 or at most 15 give 12; the rest fall into 15-degree bands. For example, 40
    * gives (40 - 15) / 15 + 1 = 2, and angleTable[2] is 10.
    */
   public final int lookupAngleStep(int degrees) {
      int step;
      if (degrees > 15 && degrees <= 345) {
         if ((step = (degrees - 15) / 15 + 1) > 24) {
            step = 24;
         }

         step = this.angleTable[step];
      } else {
         step = 12;
      }

      return step;
   }

   /**
    * facing 2 when posX is below left, else 0; applyKnockback pushes toward negative x for facing
    * 0.
    */
   public final void updateFacing() {
      this.facing = 0;
      if (this.posX < this.left) {
         this.facing = 2;
      }

   }
}
