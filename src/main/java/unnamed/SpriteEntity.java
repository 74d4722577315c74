/*
 * Runs one of several short visual effects chosen by a numeric type. The constructor loads frame
 * sheets and seeds particles, update advances them once per call, and draw and drawOverlay render
 * them around a centre point. Animation timing comes from PirateWarCanvas.frameCounter, while
 * expiry compares PirateWarCanvas.frameTime with the time captured by setLifetime. Some types are
 * particle systems that recycle their particles, others pick one sheet frame from the counter, and
 * types 2028 and 2032 split each frame between draw and drawOverlay so other drawing can sit
 * between the two calls. Types missing from a switch draw nothing and only check expiry.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

/**
 * Animated sprite effect built from {@link Particle}s; its behaviour is selected by {@link #type}.
 */
public final class SpriteEntity {

   /**
    * Particles owned by this effect; particle types get a fixed set from the constructor, except
    * 2028 and 2032, which start empty and gain and lose layers in update.
    */
   private ObjectList entities;
   public short type;
   /** Visibility phase; -1 or 0, toggled by some effect types */
   public byte phase;
   /** Frame-counter divisor controlling animation speed */
   private byte period;
   /**
    * Compared directly with the frameTime elapsed since setLifetime; without a prior setLifetime
    * both this and startTime stay 0, so update marks the effect expired once frameTime is
    * positive.
    */
   public int lifetime;
   /**
    * Number of particles seeded for types 1010–1014 and 1019–1023; in update, particles at an
    * index below it are recycled when they pass the top, those at or above it are removed.
    */
   private int spawnCount;
   private long startTime;
   /**
    * Main frame sheet; it stays null for types 1019–1023, whose drawing fills coloured squares and
    * never reads it.
    */
   private FrameImage sheet;
   /**
    * Second sheet, loaded only for type 2010 and used by its particles whose variant is 1.
    */
   private FrameImage altSheet;
   /** Vertical pixel offset applied when drawing single-sprite effects */
   public int yOffset;
   /**
    * Frame order for type 2023 only: 0, 1, 2, 1 makes the animation swing back and forth.
    */
   private int frames[];
   /**
    * tint is the fill colour for types 1019–1023; tick counts update calls for 2028 and 2032 and
    * starts at 0, so the first update makes it 1 and the first layer appears on the second call.
    */
   private int tint, tick;
   public short pivotX;
   public short pivotY;
   public boolean expired;
   public boolean active;
   public short delay;
   public ObjectList extras;

   public SpriteEntity(short kind) {
      expired = false;
      spawnCount = 0;
      active = false;
      extras = new ObjectList();
      entities = new ObjectList();
      type = kind;
      phase = 0;
      period = 6;
      
      // Default particle count, used as-is only by type 1002; most other particle types set 16,
      // and low-graphics mode halves each count (12 to 6, 16 to 8).
      int n = 12;
      switch (type) {
         case 1002:
         {
            sheet = new FrameImage(110, 5, 5);
            if (PirateWarCanvas.lowGraphic) {
               n = 6;
            }
            for (int f = 0; f < n; f++) {
               // Particles keep dx at 0 and a negative dy so they rise, and store their start so
               // update can send them back there once age reaches lifespan; the random frame keeps
               // their animations out of step.
               Particle base = new Particle(MathUtil.nextNonZero(22), 8 - MathUtil.nextIntBelow(18));
               base.frame = MathUtil.nextIntBelow(sheet.frameCount);
               base.startX = base.x;
               base.startY = base.y;
               base.dx = 0;
               base.dy = -MathUtil.randomRange(2, 4);
               base.lifespan = MathUtil.randomRange(15, 20);
               entities.add(base);
            }
            break;
         }
         case 1003:
            sheet = new FrameImage(90, 26, 19);
            break;
         case 1010:
         case 1011:
         case 1012:
         case 1013:
         case 1014:
            sheet = new FrameImage(176, 3, 25, 1);
            n = 16;
            if (PirateWarCanvas.lowGraphic) {
               n = 8;
            }
            spawnCount = n;
            for (int f = 0; f < n; f++) {
               Particle base = new Particle();
               // resetEntity sets a random frame, position and sheet block; dy is set afterwards
               // because resetEntity leaves it alone, so it persists through every recycle.
               resetEntity(base);
               base.dy = -5;
               entities.add(base);
            }
            break;
         case 1019:
         case 1020:
         case 1021:
         case 1022:
         case 1023: {
            if (type == 1019) {
               // Each type in 1019–1023 gets its own packed colour value, passed as-is to setColor
               // in draw.
               tint = -7886265;
            } else if (type == 1020) {
               tint = -4816733;
            } else if (type == 1021) {
               tint = -1992897;
            } else if (type == 1022) {
               tint = -9466447;
            } else if (type == 1023) {
               tint = -4970203;
            }
            
            n = 16;
            if (PirateWarCanvas.lowGraphic) {
               n = 8;
            }
            spawnCount = n;
            for (int f = 0; f < n; f++) {
               Particle base = new Particle();
               base.x = MathUtil.nextNonZero(15);
               base.y = 10 - MathUtil.nextIntBelow(40);
               // Here variant is not a sheet block but the side length of the square drawn for the
               // particle.
               base.variant = 1 + MathUtil.nextIntBelow(3);
               base.dy = -4;
               entities.add(base);
            }
            break;
         }
         case 2008:
         {
            sheet = new FrameImage(105, 5, 5);
            n = 16;
            if (PirateWarCanvas.lowGraphic) {
               n = 8;
            }
            for (int f = 0; f < n; f++) {
               Particle base = new Particle();
               int col = f % 8;
               base.frame = MathUtil.nextIntBelow(sheet.frameCount);
               // Columns 0 to 7 give (col + 1) / 2 = 0, 1, 1, 2, 2, 3, 3, 4, so x runs -16, -8,
               // -8, 0, 0, 8, 8, 16.
               base.x = -16 + ((col + 1) / 2) * 8;
               boolean offsetFlag = f % 2 == 1;
               base.y = offsetFlag ? -50 : 0;
               base.startX = base.x;
               base.startY = base.y;
               base.dx = 0;
               // Even particles start at y 0 and rise, odd ones start at -50 and fall, so the two
               // streams move toward each other.
               if (f % 2 == 1) {
                  base.dy = 3;
               } else {
                  base.dy = -3;
               }
               base.lifespan = 20;
               // The second eight start mid-lifespan at y -25 to stagger them against the first
               // eight; startY already holds 0 or -50, so after their first reset they restart
               // from those points.
               if (f >= 8) {
                  base.y = -25;
                  base.age = base.lifespan / 2;
               }
               entities.add(base);
            }
            
            break;
         }
         case 2010:
         {
            sheet = new FrameImage(105, 5, 5);
            altSheet = new FrameImage(110, 5, 5);
            n = 16;
            if (PirateWarCanvas.lowGraphic) {
               n = 8;
            }
            
            for (int f = 0; f < n; f++) {
               Particle base = new Particle();
               // The column is f / 2 here, so each even/odd pair shares an x: f 0 and 1 at -16, f
               // 2 and 3 at -8, up to f 14 and 15 at 16.
               int col = f / 2;
               base.x = -16 + ((col + 1) / 2) * 8;
               boolean offsetFlag = f % 2 == 1;
               base.y = offsetFlag ? -50 : 0;
               // odd particles use the alternate sheet
               if (f % 2 == 1) {
                  base.variant = 1;
                  base.y = -50;
                  base.frame = MathUtil.nextIntBelow(altSheet.frameCount);
               } else {
                  base.variant = 0;
                  base.frame = MathUtil.nextIntBelow(sheet.frameCount);
               }
               base.startX = base.x;
               base.startY = base.y;
               base.dx = 0;
               if (f % 2 == 1) {
                  base.dy = 5;
               } else {
                  base.dy = -5;
               }
               base.lifespan = 10;
               entities.add(base);
            }
            
            break;
         }
         case 2017:
            // Advances one frame every 2 counter ticks and is drawn 5 pixels lower.
            yOffset = 5;
            period = 2;
            sheet = new FrameImage(180, 32, 63);
            break;
         case 2018:
         case 2019:
         case 2020:
            // These three share one sheet and differ only in which third of a 24-tick cycle they
            // appear, chosen in draw.
            phase = -1;
            period = 3;
            sheet = new FrameImage(203, 33, 24);
            break;
         case 2023:
            sheet = new FrameImage(250, 57, 57);
            period = 4;
            frames = new int[4];
            frames[0] = 0;
            frames[1] = 1;
            frames[2] = 2;
            frames[3] = 1;
            yOffset = 10;
            break;
         case 2028:
            sheet = new FrameImage(249, 42, 19);
            // Starts with no particles; update adds its layers over time.
            phase = -1;
            break;
         case 2032:
            sheet = new FrameImage(248, 40, 15);
            phase = -1;
            break;
      }
      
   }

   /**
    * Captures the current frameTime as the point update measures lifetime from; calling it again
    * restarts the countdown.
    */
   public final void setLifetime(int seconds) {
      startTime = PirateWarCanvas.frameTime;
      lifetime = seconds;
   }

   public final void draw(Graphics2 g, int cx, int cy) {
      switch (type) {
         case 1002:
         case 2008: {
            int i = 0;
            while (i < entities.size()) {
               Particle base = (Particle) entities.get(i);
               // Adding age to the random start frame moves each particle through the sheet as it
               // ages while keeping particles out of step; the modulo wraps past the last frame.
               int index = (base.frame + base.age) % sheet.frameCount;
               sheet.drawFrame(index, cx + base.x, cy + base.y, 0, 3, g);
               ++i;
            }
            
            break;
         }
         case 1003: {
            // The frame advances once every period ticks: with the default period 6, ticks 0–5
            // show frame 0, ticks 6–11 frame 1, and so on, wrapping at frameCount.
            int n = PirateWarCanvas.frameCounter / period % sheet.frameCount;
            sheet.drawFrame(n, cx, cy + yOffset, 0, 3, g);
            break;
         }
         case 1011:
         case 1013:
         case 1014:
         case 1012:
         case 1010:
         {
            int i = 0;
            while (i < entities.size()) {
               Particle base = (Particle) entities.get(i);
               // The cell index is frame + variant * 5, so variant picks a block of five cells;
               // type 1012 (variant 3) with frame 2 draws cell 17.
               sheet.drawGridCell(base.frame + base.variant * 5, cx + base.x, cy + base.y, 0, 3, g);
               ++i;
            }
            
            break;
         }
         case 1019:
         case 1020:
         case 1021:
         case 1022:
         case 1023: {
            g.setColor(tint);
            for (int i = 0; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               // Each particle is a filled square whose side equals its variant.
               g.fillRect(cx + base.x, cy + base.y, base.variant, base.variant);
            }
            break;
         }
         case 2010: {
            int i = 0;
            for (; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               if (base.variant == 0) {
                  int index = (base.frame + base.age) % sheet.frameCount;
                  sheet.drawFrame(index, cx + base.x, cy + base.y, 0, 3, g);
               } else {
                  int index = (base.frame + base.age) % altSheet.frameCount;
                  altSheet.drawFrame(index, cx + base.x, cy + base.y, 0, 3, g);
               }
            }
            
            break;
         }
         case 2018:
            // A 24-tick cycle is split into thirds: 2018 shows in ticks 0–7 with frames 0 and 1,
            // 2020 in 8–15 with frames 2 and 3, and 2019 in 16–23 with frames 4 and 5, each
            // alternating its pair every period (3) ticks.
            if (PirateWarCanvas.frameCounter % 24 < 8) {
               int n = PirateWarCanvas.frameCounter / period % 2;
               sheet.drawFrame(n, cx, cy + yOffset, 0, 3, g);
            }
            break;
         case 2019:
            if (PirateWarCanvas.frameCounter % 24 >= 16) {
               int n = 4 + PirateWarCanvas.frameCounter / period % 2;
               sheet.drawFrame(n, cx, cy + yOffset, 0, 3, g);
            }
            break;
         case 2020:
            if (PirateWarCanvas.frameCounter % 24 >= 8 && PirateWarCanvas.frameCounter % 24 < 16) {
               int n = 2 + PirateWarCanvas.frameCounter / period % 2;
               sheet.drawFrame(n, cx, cy + yOffset, 0, 3, g);
            }
            break;
         case 2017: {
            // The cycle has one slot more than the sheet has frames; that extra slot draws
            // nothing, leaving a gap before the loop repeats, and update watches the same slot to
            // change phase.
            int i = PirateWarCanvas.frameCounter / period % (sheet.frameCount + 1);
            if (i < sheet.frameCount) {
               sheet.drawFrame(i, cx, cy + yOffset, 0, 33, g);
            }
            break;
         }
         case 2023: {
            // frames maps the step to a sheet frame, so with period 4 the shown frame goes 0, 1,
            // 2, 1, changing every 4 ticks.
            int n = PirateWarCanvas.frameCounter / period % frames.length;
            sheet.drawFrame(frames[n], cx, cy + yOffset, 0, 33, g);
            break;
         }
         case 2028: {
            // Draw the upper 10 rows of each particle's frame
            for (int i = 0; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               if (sheet.getImage() != null) {
                  // Source rows start at frame * frameHeight, so frames are stacked vertically;
                  // only the first 10 rows are copied here, and drawOverlay copies the next 9.
                  g.drawRegion(sheet.getImage(), 0, 0 + base.frame * sheet.frameHeight, sheet.frameWidth, 10, 0, cx + base.x, (cy + base.y) - 9 + 3, 33);
               }
            }
            break;
         }
         case 2032: {
            // Draw the upper 8 rows of each particle's frame
            for (int i = 0; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               if (sheet.getImage() != null) {
                  // Same split as 2028, with 8 upper rows here and 7 in drawOverlay.
                  g.drawRegion(sheet.getImage(), 0, 0 + base.frame * sheet.frameHeight, sheet.frameWidth, 8, 0, cx + base.x, (cy + base.y) - 7 + 3, 33);
               }
            }
            break;
         }
      }
   }

   /**
    * Second half of the split drawing for 2028 and 2032; call it after draw with the same centre
    * so the lower rows join the upper ones. Other types draw nothing here.
    */
   public final void drawOverlay(Graphics2 g, int cx, int cy) {
      switch (type) {
         case 2028: {
            // Draw the remaining 9 rows of each particle's frame
            for (int i = 0; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               if (sheet.getImage() != null) {
                  // The source starts 10 rows into the particle's frame, exactly where draw
                  // stopped.
                  g.drawRegion(sheet.getImage(), 0, base.frame * sheet.frameHeight + 10, sheet.frameWidth, 9, 0, cx + base.x, cy + base.y + 3, 33);
               }
            }
            break;
         }
         case 2032: {
            // Draw the remaining 7 rows of each particle's frame
            for (int i = 0; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               if (sheet.getImage() != null) {
                  g.drawRegion(sheet.getImage(), 0, base.frame * sheet.frameHeight + 8, sheet.frameWidth, 7, 0, cx + base.x, cy + base.y + 3, 33);
               }
            }
            break;
         }
      }
   }

   public final void update() {
      switch (this.type)
      {
         case 1002:
         case 2008:
         case 2010: {
            for (int i = 0; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               base.advance();
               // A particle whose age has reached its lifespan goes back to its stored start with
               // age 0, so it loops for as long as the effect lives.
               if (base.age >= base.lifespan) {
                  base.age = 0;
                  base.x = base.startX;
                  base.y = base.startY;
               }
            }
            break;
         }
         case 1010:
         case 1011:
         case 1012:
         case 1013:
         case 1014: {
            for (int i = 0; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               base.x += base.dx;
               base.y += base.dy;
               // A particle that climbs to y -90 or above is recycled, keeping the seeded count;
               // after a removal, stepping i back keeps the loop from skipping the next particle.
               if (base.y <= -90) {
                  if (i >= spawnCount) {
                     entities.removeAt(i);
                     i--;
                  } else {
                     resetEntity(base);
                  }
               }
            }
            break;
         }
         case 1019:
         case 1020:
         case 1021:
         case 1022:
         case 1023: {
            for (int i = 0; i < this.entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               base.x += base.dx;
               base.y += base.dy;
               // Same recycling as 1010–1014 but at y -70, re-randomising position and square size
               // inline.
               if (base.y <= -70) {
                  if (i >= spawnCount) {
                     entities.removeAt(i);
                     i--;
                  } else {
                     base.x = MathUtil.nextNonZero(15);
                     base.y = 10 - MathUtil.nextIntBelow(40);
                     base.variant = 1 + MathUtil.nextIntBelow(3);
                  }
               }
            }
            break;
         }
         case 2017: {
            // Recomputes draw's cycle slot; while the blank slot is current, each call flips phase
            // from 0 to -1 or from -1 back to 0.
            int i = PirateWarCanvas.frameCounter / period % (sheet.frameCount + 1);
            if (i == sheet.frameCount) {
               if (phase != -1) {
                  phase = -1;
                  break;
               }
               phase = 0;
            }
            break;
         }
         case 2028:
         case 2032:
            tick++;
            for (int i = 0; i < entities.size(); i++) {
               Particle base = (Particle) entities.get(i);
               // Only variant 1 particles are layers; each ages one step per update and is removed
               // when age reaches lifespan, with i stepped back so no layer is skipped.
               if (base.variant == 1) {
                  base.age++;
                  if (base.age >= base.lifespan) {
                     entities.remove(base);
                     i--;
                  }
               }
            }
            // spawn a layer every 2 ticks of a 12-tick cycle, moving up through the frames
            if (tick % 12 == 0) {
               // Layers climb 6 pixels per spawn (y 4, -2, … -26) with lifespans shrinking from 8
               // to 3, so the layer from tick 0 of a cycle lasts until tick 8 and the one from
               // tick 10 until tick 13, overlapping the next cycle's first layer.
               Particle layer = new Particle();
               layer.y = 4;
               layer.frame = 0;
               layer.variant = 1;
               layer.lifespan = 8;
               entities.add(layer);
            } else if (tick % 12 == 2) {
               Particle layer = new Particle();
               layer.y = -2;
               layer.frame = 0;
               layer.variant = 1;
               layer.lifespan = 7;
               entities.add(layer);
            } else if (tick % 12 == 4) {
               Particle layer = new Particle();
               layer.y = -8;
               layer.frame = 1;
               layer.variant = 1;
               layer.lifespan = 6;
               entities.add(layer);
            } else if (tick % 12 == 6) {
               Particle layer = new Particle();
               layer.y = -14;
               layer.frame = 2;
               layer.variant = 1;
               layer.lifespan = 5;
               entities.add(layer);
            } else if (tick % 12 == 8) {
               Particle layer = new Particle();
               layer.y = -20;
               layer.frame = 3;
               layer.variant = 1;
               layer.lifespan = 4;
               entities.add(layer);
            } else if (tick % 12 == 10) {
               Particle layer = new Particle();
               layer.y = -26;
               layer.frame = 3;
               layer.variant = 1;
               layer.lifespan = 3;
               entities.add(layer);
            }
            break;
      }
      // Runs for every type after its own step, so even types with no update logic can expire.
      if (PirateWarCanvas.frameTime - startTime > lifetime) {
         expired = true;
      }
   }

   /**
    * Gives a particle a random start and, for 1010–1014, a variant naming its sheet block; frame
    * comes from nextIntBelow(5), matching the five-cell block width used in draw. dx and dy are
    * left as they were.
    */
   private Particle resetEntity(Particle base) {
      base.frame = MathUtil.nextIntBelow(5);
      base.x = MathUtil.nextNonZero(15);
      base.y = 10 - MathUtil.nextIntBelow(40);
      if (type == 1010) {
         base.variant = 0;
      } else if (type == 1011) {
         base.variant = 1;
      } else if (type == 1012) {
         base.variant = 3;
      } else if (type == 1013) {
         base.variant = 2;
      } else if (type == 1014) {
         base.variant = 4;
      }
      return base;
   }
}
