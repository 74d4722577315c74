/*
 * Builds and animates one visual effect chosen by a numeric kind. The constructor picks the sprite
 * sheet and frame timing for that kind and, for some kinds, creates Particle objects with
 * positions and speeds. update moves, recycles or spawns those particles, and sets finished once
 * more than lifetime has passed since start. render draws the effect around a given point, and
 * renderOverlay draws a second slice of the same frames for kinds 2028 and 2032. Frame-based
 * animations read the shared GameState.frameCounter, and GameState.lowGraphic halves the particle
 * counts. The expected order is to construct, call start, and then call update and render each
 * frame.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public final class ParticleEffect {
   /**
    * Vertical shift that render adds for the single-sprite kinds.
    */
   public int offsetY;
   private int tint;
   /**
    * Update counter for kinds 2028 and 2032; it drives their spawn schedule.
    */
   private int tick;
   /**
    * Number of particles that update recycles in place for the bubble and dot kinds; a particle at
    * or past this index is removed instead when it leaves the top.
    */
   private int activeCount;
   private long startTime;
   /**
    * Frame-counter ticks per animation frame for the sprite-cycling kinds; 6 unless a kind sets
    * another value.
    */
   private byte frameInterval;
   private TiledImage sprite;
   /**
    * Second sheet, used only by kind 2010 for its odd slots.
    */
   private TiledImage altSprite;
   public boolean finished;
   public boolean hidden;
   public ActorList extras;
   private ActorList particles;
   public short anchorX;
   public short anchorY;
   public short kind;
   public byte state;
   public int lifetime;
   public short spawnX;
   /**
    * Frame sequence for kind 2023 only.
    */
   private int[] frameOrder;

   public ParticleEffect(short kind) {
      // Used only by kind 1002.
      short burstCount = 12;
      this.activeCount = 0;
      this.frameInterval = 1;
      this.finished = false;
      this.hidden = false;
      this.extras = new ActorList();
      this.particles = new ActorList();
      this.kind = kind;
      this.state = 0;
      this.frameInterval = 6;
      int total;
      int n;
      Particle particle;
      switch(this.kind) {
      case 1002:
         this.sprite = new TiledImage(110, 5, 5);
         if (GameState.lowGraphic) {
            burstCount = 6;
         }

         for(n = 0; n < burstCount; ++n) {
            // Each particle keeps its random start in startX/startY and gets a random upward speed
            // and life, so update can send it back there when its life runs out.
            particle = new Particle(MathUtil.randomNonZero(22), 8 - MathUtil.randomBelow(18));
            particle.frame = MathUtil.randomBelow(this.sprite.frameCount);
            particle.startX = particle.x;
            particle.startY = particle.y;
            particle.vx = 0;
            particle.vy = -MathUtil.randomInRange(2, 4);
            particle.life = MathUtil.randomInRange(15, 20);
            this.particles.add(particle);
         }
         break;
      case 1003:
         this.sprite = new TiledImage(90, 26, 19);
         break;
      case 1010:
      case 1011:
      case 1012:
      case 1013:
      case 1014:
         this.sprite = new TiledImage(176, 3, 25, 1);
         total = 16;
         if (GameState.lowGraphic) {
            total = 8;
         }

         this.activeCount = total;

         // The bubble sheet is drawn as blocks of five frames, one block per variant, and
         // resetParticle picks the variant from the kind.
         for(n = 0; n < total; ++n) {
            Particle bubble = new Particle();
            this.resetParticle(bubble);
            bubble.vy = -5;
            this.particles.add(bubble);
         }
         break;
      case 1019:
      case 1020:
      case 1021:
      case 1022:
      case 1023:
         // Each dot kind has its own fill colour value, which render passes to canvas.setColor.
         if (kind == 1019) {
            this.tint = -7886265;
         }
         else if(kind == 1020) {
            this.tint = -4816733;
         }
         else if(kind == 1021) {
            this.tint = -1992897;
         }
         else if(kind == 1022) {
            this.tint = -9466447;
         }
         else if(kind == 1023) {
            this.tint = -4970203;
         }

         total = 16;
         if (GameState.lowGraphic) {
            total = 8;
         }

         this.activeCount = total;

         for(n = 0; n < total; ++n) {
            particle = new Particle();
            particle.x = MathUtil.randomNonZero(15);
            particle.y = 10 - MathUtil.randomBelow(40);
            // variant also serves as the dot's square side length in render.
            particle.variant = 1 + MathUtil.randomBelow(3);
            particle.vy = -4;
            this.particles.add(particle);
         }
         break;
      case 2008:
         this.sprite = new TiledImage(105, 5, 5);
         total = 16;
         if (GameState.lowGraphic) {
            total = 8;
         }

         for(n = 0; n < total; ++n) {
            particle = new Particle();
            int slot = n;
            particle.frame = MathUtil.randomBelow(this.sprite.frameCount);
            // Columns repeat every eight slots: slot 0 is at -16, slots 1 and 2 at -8, slots 3 and
            // 4 at 0, slots 5 and 6 at 8, and slot 7 at 16.
            particle.x = -16 + ((slot % 8 + 1) / 2 << 3);
            particle.y = 0;
            // Odd slots start 50 higher and move down at 3; even slots start at 0 and move up.
            if (slot % 2 == 1) {
               particle.y = -50;
            }

            particle.startX = particle.x;
            particle.startY = particle.y;
            particle.vx = 0;
            if (slot % 2 == 1) {
               particle.vy = 3;
            }
            else {
               particle.vy = -3;
            }

            particle.life = 20;
            // With full graphics, the second eight start midway at y -25 with age 10 of 20. Their
            // start rows stay 0 and -50, so after each reset they stay ten updates out of step
            // with the first eight.
            if (n >= 8) {
               particle.y = -25;
               particle.age = particle.life / 2;
            }

            this.particles.add(particle);
         }
         break;
      case 2010:
         this.sprite = new TiledImage(105, 5, 5);
         this.altSprite = new TiledImage(110, 5, 5);
         total = 16;
         if (GameState.lowGraphic) {
            total = 8;
         }

         for(n = 0; n < total; ++n) {
            Particle spark = new Particle();
            int slot = n;
            // Slots pair up on one column: slots 0 and 1 are at -16, slots 2 to 5 at -8, slots 6
            // to 9 at 0, slots 10 to 13 at 8, and slots 14 and 15 at 16.
            spark.x = -16 + ((slot / 2 + 1) / 2 << 3);
            spark.y = 0;
            // Odd slots use altSprite, start at -50 and fall at 5; even slots use sprite and rise
            // from 0. Both kinds live 10 updates before resetting.
            if (slot % 2 == 1) {
               spark.variant = 1;
               spark.y = -50;
               spark.frame = MathUtil.randomBelow(this.altSprite.frameCount);
            }
            else {
               spark.variant = 0;
               spark.frame = MathUtil.randomBelow(this.sprite.frameCount);
            }

            spark.startX = spark.x;
            spark.startY = spark.y;
            spark.vx = 0;
            if (slot % 2 == 1) {
               spark.vy = 5;
            }
            else {
               spark.vy = -5;
            }

            spark.life = 10;
            this.particles.add(spark);
         }
         break;
      case 2017:
         // Fast cycle of 2 ticks per frame; update watches for the blank step of this cycle.
         this.frameInterval = 2;
         this.offsetY = 5;
         this.sprite = new TiledImage(180, 32, 63);
         break;
      case 2018:
      case 2019:
      case 2020:
         // The three kinds share one sheet; render gives each a different third of a 24-tick
         // cycle.
         this.state = -1;
         this.frameInterval = 3;
         this.sprite = new TiledImage(203, 33, 24);
         break;
      case 2023:
         this.sprite = new TiledImage(250, 57, 57);
         this.frameInterval = 4;
         int[] order;
         (order = new int[4])[1] = 1;
         order[2] = 2;
         order[3] = 1;
         this.frameOrder = order;
         this.offsetY = 10;
         break;
      case 2028:
         this.sprite = new TiledImage(249, 42, 19);
         // No particles are created here; update spawns them.
         this.state = -1;
         break;
      case 2032:
         this.sprite = new TiledImage(248, 40, 15);
         this.state = -1;
         break;
      default:
         break;
      }

   }

   public final void start(int lifetime) {
      // Until start is called, startTime and lifetime are 0, so update marks the effect finished
      // as soon as lastFrameTime is positive.
      this.startTime = GameState.lastFrameTime;
      this.lifetime = lifetime;
   }

   public final void render(Canvas2 canvas, int x, int y) {
      int frame;
      switch(this.kind) {
      case 1002:
      case 2008:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            // The random starting frame plus age, wrapped by frameCount, moves each particle
            // through the sheet as its age grows.
            this.sprite.drawFrame((particle.frame + particle.age) % this.sprite.frameCount, x + particle.x, y + particle.y, 0, 3, canvas);
         }

         return;
      case 1003:
         // With frameInterval 6, each frame stays on screen for 6 frame-counter ticks.
         this.sprite.drawFrame(GameState.frameCounter / this.frameInterval % this.sprite.frameCount, x, y + this.offsetY, 0, 3, canvas);
         return;
      case 1010:
      case 1011:
      case 1012:
      case 1013:
      case 1014:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            // Example: kind 1012 has variant 3, so frame 2 draws grid cell 2 + 15 = 17.
            this.sprite.drawFrameGrid(particle.frame + particle.variant * 5, x + particle.x, y + particle.y, 0, 3, canvas);
         }

         return;
      case 1019:
      case 1020:
      case 1021:
      case 1022:
      case 1023:
         // One colour applies to every dot, and each dot is a square variant pixels wide.
         canvas.setColor(this.tint);

         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            canvas.fillRect(x + particle.x, y + particle.y, particle.variant, particle.variant);
         }

         return;
      case 2010:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            if (particle.variant == 0) {
               this.sprite.drawFrame((particle.frame + particle.age) % this.sprite.frameCount, x + particle.x, y + particle.y, 0, 3, canvas);
            }
            else {
               this.altSprite.drawFrame((particle.frame + particle.age) % this.altSprite.frameCount, x + particle.x, y + particle.y, 0, 3, canvas);
            }
         }

         return;
      case 2017:
         // one extra step per cycle in which nothing is drawn
         frame = GameState.frameCounter / this.frameInterval % (this.sprite.frameCount + 1);
         if (frame < this.sprite.frameCount) {
            this.sprite.drawFrame(frame, x, y + this.offsetY, 0, 33, canvas);
            return;
         }
         break;
      case 2018:
         // 2018 draws in ticks 0 to 7 of each 24, 2020 in ticks 8 to 15, and 2019 in ticks 16 to
         // 23. Each alternates between two frames every 3 ticks. Example: frameCounter 30 gives 30
         // % 24 = 6, so 2018 draws frame 30 / 3 % 2 = 0.
         if (GameState.frameCounter % 24 < 8) {
            this.sprite.drawFrame(GameState.frameCounter / this.frameInterval % 2, x, y + this.offsetY, 0, 3, canvas);
            return;
         }
         break;
      case 2019:
         if (GameState.frameCounter % 24 >= 16) {
            this.sprite.drawFrame(4 + GameState.frameCounter / this.frameInterval % 2, x, y + this.offsetY, 0, 3, canvas);
            return;
         }
         break;
      case 2020:
         if (GameState.frameCounter % 24 >= 8 && GameState.frameCounter % 24 < 16) {
            this.sprite.drawFrame(2 + GameState.frameCounter / this.frameInterval % 2, x, y + this.offsetY, 0, 3, canvas);
            return;
         }
         break;
      case 2023:
         // Example: frameCounter 12 gives 12 / 4 % 4 = 3, which shows frameOrder[3] = 1.
         frame = GameState.frameCounter / this.frameInterval % this.frameOrder.length;
         this.sprite.drawFrame(this.frameOrder[frame], x, y + this.offsetY, 0, 33, canvas);
         return;
      case 2028:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            // Draws only the top 10 rows of the particle's frame, 9 pixels above where
            // renderOverlay places the remaining 9 rows.
            if (this.sprite.getImage() != null) {
               canvas.drawRegion(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight, this.sprite.frameWidth, 10, 0, x + particle.x, y + particle.y - 9 + 3, 33);
            }
         }

         return;
      case 2032:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            if (this.sprite.getImage() != null) {
               // Same split as kind 2028 with an 8-row top and a 7-row remainder.
               canvas.drawRegion(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight, this.sprite.frameWidth, 8, 0, x + particle.x, y + particle.y - 7 + 3, 33);
            }
         }

         return;
      default:
         break;
      }

   }

   public final void renderOverlay(Canvas2 canvas, int x, int y) {
      switch(this.kind) {
      case 2028:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            if (this.sprite.getImage() != null) {
               // Source rows start 10 below the frame top, continuing where render's slice ended.
               canvas.drawRegion(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight + 10, this.sprite.frameWidth, 9, 0, x + particle.x, y + particle.y + 3, 33);
            }
         }
         break;
      case 2032:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            if (this.sprite.getImage() != null) {
               canvas.drawRegion(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight + 8, this.sprite.frameWidth, 7, 0, x + particle.x, y + particle.y + 3, 33);
            }
         }
         break;
      default:
         break;
      }

   }

   public final void update() {
      switch(this.kind) {
      case 1002:
      case 2008:
      case 2010:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            particle.update();
            // Once age reaches life, the particle returns to its recorded start with age 0, so the
            // pattern loops until the effect is dropped.
            if (particle.age >= particle.life) {
               particle.age = 0;
               particle.x = particle.startX;
               particle.y = particle.startY;
            }
         }
         break;
      case 1010:
      case 1011:
      case 1012:
      case 1013:
      case 1014:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            particle.x += particle.vx;
            particle.y += particle.vy;
            // Example: a bubble starting at y 10 and moving at -5 reaches -90 on its 20th update.
            if (particle.y <= -90) {
               if (n >= this.activeCount) {
                  this.particles.removeAt(n);
                  // Stepping back keeps the element that shifted into slot n from being skipped.
                  --n;
               }
               else {
                  this.resetParticle(particle);
               }
            }
         }
         break;
      case 1019:
      case 1020:
      case 1021:
      case 1022:
      case 1023:
         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle = (Particle)this.particles.get(n);
            particle.x += particle.vx;
            particle.y += particle.vy;
            // Example: a dot starting at y 10 and moving at -4 reaches -70 on its 20th update.
            if (particle.y <= -70) {
               if (n >= this.activeCount) {
                  this.particles.removeAt(n);
                  --n;
               }
               else {
                  particle.x = MathUtil.randomNonZero(15);
                  particle.y = 10 - MathUtil.randomBelow(40);
                  particle.variant = 1 + MathUtil.randomBelow(3);
               }
            }
         }
         break;
      case 2017:
         // During the blank step each update flips state: any value other than -1 becomes -1, and
         // -1 becomes 0.
         if (GameState.frameCounter / this.frameInterval % (this.sprite.frameCount + 1) == this.sprite.frameCount) {
            if (this.state != -1) {
               this.state = -1;
               break;
            }

            this.state = 0;
         }
         break;
      case 2028:
      case 2032:
         ++this.tick;

         for(int n = 0; n < this.particles.size(); ++n) {
            Particle particle;
            // Every particle spawned below has variant 1, so each one ages and is removed once age
            // reaches life.
            if ((particle = (Particle)this.particles.get(n)).variant == 1) {
               ++particle.age;
               if (particle.age >= particle.life) {
                  this.particles.remove(particle);
                  --n;
               }
            }
         }

         // on every even tick emit a new particle, cycling through six heights
         Particle spawned;
         // Each later step sits 6 higher, uses a later frame and lives one update less, from y 4
         // with life 8 up to y -26 with life 3; odd ticks spawn nothing.
         if (this.tick % 12 == 0) {
            (spawned = new Particle()).y = 4;
            spawned.frame = 0;
            spawned.variant = 1;
            spawned.life = 8;
            this.particles.add(spawned);
         }
         else if (this.tick % 12 == 2) {
            (spawned = new Particle()).y = -2;
            spawned.frame = 0;
            spawned.variant = 1;
            spawned.life = 7;
            this.particles.add(spawned);
         }
         else if (this.tick % 12 == 4) {
            (spawned = new Particle()).y = -8;
            spawned.frame = 1;
            spawned.variant = 1;
            spawned.life = 6;
            this.particles.add(spawned);
         }
         else if (this.tick % 12 == 6) {
            (spawned = new Particle()).y = -14;
            spawned.frame = 2;
            spawned.variant = 1;
            spawned.life = 5;
            this.particles.add(spawned);
         }
         else if (this.tick % 12 == 8) {
            (spawned = new Particle()).y = -20;
            spawned.frame = 3;
            spawned.variant = 1;
            spawned.life = 4;
            this.particles.add(spawned);
         }
         else if (this.tick % 12 == 10) {
            (spawned = new Particle()).y = -26;
            spawned.frame = 3;
            spawned.variant = 1;
            spawned.life = 3;
            this.particles.add(spawned);
         }
         break;
      default:
         break;
      }

      // Time is measured from start; once set, finished is never cleared by this class.
      if (GameState.lastFrameTime - this.startTime > (long)this.lifetime) {
         this.finished = true;
      }

   }

   /**
    * Re-randomises frame and position for a bubble and sets the variant block from the kind; vy is
    * left as it was, and the same instance is returned.
    */
   private Particle resetParticle(Particle particle) {
      particle.frame = MathUtil.randomBelow(5);
      particle.x = MathUtil.randomNonZero(15);
      particle.y = 10 - MathUtil.randomBelow(40);
      if (this.kind == 1010) {
         particle.variant = 0;
      }
      else if (this.kind == 1011) {
         particle.variant = 1;
      }
      else if(this.kind == 1012) {
         // Kinds 1012 and 1013 map to blocks 3 and 2, not in kind order.
         particle.variant = 3;
      }
      else if(this.kind == 1013) {
         particle.variant = 2;
      }
      else if(this.kind == 1014) {
         particle.variant = 4;
      }
      return particle;
   }
}
