/*
 * Plays one of several visual effects chosen by a numeric kind, each drawn relative to a position
 * passed in. The constructor picks sprite sheets, animation period, vertical offset and starting
 * particles for the kind, halving particle counts when GameCanvas.lowGraphics is set; kinds it
 * does not list get none of these. update moves, recycles or spawns particles and marks the effect
 * expired once timeout milliseconds have passed since setTimeout. render draws the effect, and
 * renderOverlay adds a lower slice for kinds 2028 and 2032 so it can be layered separately. Timing
 * comes from the shared GameCanvas.frameCounter and lastTime.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class Stage {
    /**
     * Set by update once the timeout has passed; nothing in this class clears it.
     */
    public boolean expired = false;
    public boolean hidden = false;

    public ObjectList overlay = new ObjectList();
    public short width;
    public short height;
    public short offset;
    public byte phase;
    /**
     * Lifetime in milliseconds, measured from startTime.
     */
    public int timeout;
    public short kind;
    /**
     * Clock value recorded by setTimeout; until that call it is 0, so update measures the timeout
     * from clock zero and setTimeout should come first.
     */
    private long startTime;
    /**
     * Particles kept by the rising kinds 1010 to 1014 and 1019 to 1023; one at index capacity or
     * above is removed instead of reset when it reaches the top.
     */
    private int capacity = 0;
    /**
     * Values of GameCanvas.frameCounter per animation step; the constructor sets 6 before any
     * kind-specific value.
     */
    private byte period = 1;
    private SpriteSheet primarySprites;
    private SpriteSheet secondarySprites;
    private ObjectList particles = new ObjectList();
    /**
     * Update counter for kinds 2028 and 2032 that drives their twelve-step spawn schedule.
     */
    private int tick;
    /**
     * Added to y when drawing the single-sprite kinds; only 2017 and 2023 set it.
     */
    public int offsetY;
    /**
     * Frame order for kind 2023, built as {0, 1, 2, 1} so the animation plays forward and back.
     */
    private int[] frames;
    /**
     * Fill colour for the square particles of kinds 1019 to 1023, picked by kind in the
     * constructor.
     */
    private int color;

    public Stage(short kind) {
        this.kind = kind;
        this.phase = 0;
        this.period = 6;
        // Default particle count, used by kind 1002 and halved to 6 under lowGraphics.
        int count = 12;
        switch(this.kind) {
            case 1002:
                this.primarySprites = new SpriteSheet(110, 5, 5);
                if (GameCanvas.lowGraphics) {
                    count = 6;
                }

                for (int i = 0; i < count; ++i) {
                    // Each particle starts on a random frame so the sprites do not animate in
                    // step.
                    Particle particle;
                    (particle = new Particle(MathUtil.randomNonZero(22), 8 - MathUtil.randomBelow(18))).frame = MathUtil.randomBelow(this.primarySprites.frameCount);
                    // The spawn point is saved so update can put the particle back there when its
                    // lifetime runs out.
                    particle.baseX = particle.x;
                    particle.baseY = particle.y;
                    particle.vx = 0;
                    int speed = MathUtil.randomRange(2, 4);
                    particle.vy = -speed;
                    particle.lifetime = MathUtil.randomRange(15, 20);
                    this.particles.add(particle);
                }
                break;
            case 1003:
                this.primarySprites = new SpriteSheet(90, 26, 19);
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                // This sheet is drawn with drawGrid at frame + variant * 5, so each kind uses its
                // own run of five cells; kind 1012 with variant 3 and frame 2 draws cell 17.
                this.primarySprites = new SpriteSheet(176, 3, 25, 1);
                count = 16;
                if (GameCanvas.lowGraphics) {
                    count = 8;
                }

                // capacity equals the starting count, so every starting particle is recycled
                // rather than removed.
                this.capacity = count;

                for (int i = 0; i < count; ++i) {
                    Particle particle = new Particle();

                    // initParticle sets frame, position and the per-kind variant; with vy at -5,
                    // update lowers y by 5 per step until it reaches -90.
                    initParticle(particle);
                    particle.vy = -5;
                    this.particles.add(particle);
                }
                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                if (kind == 1019) {
                    this.color = -7886265;
                } else if (kind == 1020) {
                    this.color = -4816733;
                } else if (kind == 1021) {
                    this.color = -1992897;
                } else if (kind == 1022) {
                    this.color = -9466447;
                } else if (kind == 1023) {
                    this.color = -4970203;
                }

                count = 16;
                if (GameCanvas.lowGraphics) {
                    count = 8;
                }

                this.capacity = count;

                for (int i = 0; i < count; ++i) {
                    Particle particle;
                    (particle = new Particle()).x = MathUtil.randomNonZero(15);
                    particle.y = 10 - MathUtil.randomBelow(40);
                    // variant also serves as the side length of the filled square drawn in render.
                    particle.variant = 1 + MathUtil.randomBelow(3);
                    // update lowers y by 4 per step until it reaches -70, then respawns the
                    // particle.
                    particle.vy = -4;
                    this.particles.add(particle);
                }
                break;
            case 2008:
                this.primarySprites = new SpriteSheet(105, 5, 5);
                count = 16;
                if (GameCanvas.lowGraphics) {
                    count = 8;
                }

                for (int i = 0; i < count; ++i) {
                    Particle particle = new Particle();
                    particle.frame = MathUtil.randomBelow(this.primarySprites.frameCount);
                    // Integer division pairs up x positions: i from 0 to 7 gives -16, -8, -8, 0,
                    // 0, 8, 8, 16, and i from 8 up repeats the pattern.
                    particle.x = -16 + ((i % 8 + 1) / 2) * 8;
                    particle.y = 0;
                    // Odd particles start at -50 with vy 3 and even ones at 0 with vy -3, so the
                    // two sets have opposite vertical speeds.
                    if (i % 2 == 1) {
                        particle.y = -50;
                    }

                    particle.baseX = particle.x;
                    particle.baseY = particle.y;
                    particle.vx = 0;
                    if (i % 2 == 1) {
                        particle.vy = 3;
                    } else {
                        particle.vy = -3;
                    }

                    particle.lifetime = 20;
                    // The second eight start at -25 and half aged, so their lifetime ends 10 age
                    // steps sooner; baseY was saved before this change, so after the first reset
                    // they return to 0 or -50.
                    if (i >= 8) {
                        particle.y = -25;
                        particle.age = particle.lifetime / 2;
                    }

                    this.particles.add(particle);
                }
                break;
            case 2010:
                this.primarySprites = new SpriteSheet(105, 5, 5);
                this.secondarySprites = new SpriteSheet(110, 5, 5);
                count = 16;
                if (GameCanvas.lowGraphics) {
                    count = 8;
                }

                for (int i = 0; i < count; ++i) {
                    Particle particle = new Particle();
                    // Here i / 2 puts each odd particle on the same x as the even one before it: i
                    // 0 and 1 give -16, 2 to 5 give -8, 6 to 9 give 0, 10 to 13 give 8, and 14 and
                    // 15 give 16.
                    particle.x = -16 + ((i / 2 + 1) / 2) * 8;
                    particle.y = 0;
                    // Odd particles use the secondary sheet and start higher up
                    if (i % 2 == 1) {
                        particle.variant = 1;
                        particle.y = -50;
                        particle.frame = MathUtil.randomBelow(this.secondarySprites.frameCount);
                    } else {
                        particle.variant = 0;
                        particle.frame = MathUtil.randomBelow(this.primarySprites.frameCount);
                    }

                    particle.baseX = particle.x;
                    particle.baseY = particle.y;
                    particle.vx = 0;
                    if (i % 2 == 1) {
                        particle.vy = 5;
                    } else {
                        particle.vy = -5;
                    }

                    particle.lifetime = 10;
                    this.particles.add(particle);
                }
                break;
            case 2017:
                this.period = 2;
                this.offsetY = 5;
                this.primarySprites = new SpriteSheet(180, 32, 63);
                break;
            case 2018:
            case 2019:
            case 2020:
                // Kinds 2018 to 2020 share one sheet, and render draws each in a different third
                // of a 24-frame cycle.
                this.phase = -1;
                this.period = 3;
                this.primarySprites = new SpriteSheet(203, 33, 24);
                break;
            case 2023:
                this.primarySprites = new SpriteSheet(250, 57, 57);
                this.period = 4;
                // Index 0 keeps the array default of 0.
                int[] sequence;
                (sequence = new int[4])[1] = 1;
                sequence[2] = 2;
                sequence[3] = 1;

                this.frames = sequence;
                this.offsetY = 10;
                break;
            // Kinds 2028 and 2032 start with no particles; update spawns and retires them on its
            // tick schedule.
            case 2028:
                this.primarySprites = new SpriteSheet(249, 42, 19);
                this.phase = -1;
                break;
            case 2032:
                this.primarySprites = new SpriteSheet(248, 40, 15);
                this.phase = -1;
                break;
            // Other kinds get no sprites or particles, so render and update draw nothing for them
            // and only the timeout applies.
            default:
                break;
        }
    }

    public final void setTimeout(int timeout) {
        this.startTime = GameCanvas.lastTime;
        this.timeout = timeout;
    }

    public final void render(Graphics2 graphics, int x, int y) {
        switch(this.kind) {
            case 1002:
            case 2008:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    // Adding age to the random start frame advances the animation as the particle
                    // ages, wrapping modulo the frame count.
                    this.primarySprites.draw((particle.frame + particle.age) % this.primarySprites.frameCount, x + particle.x, y + particle.y, 0, 3, graphics);
                }

                return;
            case 1003:
                // With period 6 the frame changes on every sixth value of frameCounter.
                this.primarySprites.draw(GameCanvas.frameCounter / this.period % this.primarySprites.frameCount, x, y + this.offsetY, 0, 3, graphics);
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    this.primarySprites.drawGrid(particle.frame + particle.variant * 5, x + particle.x, y + particle.y, 0, 3, graphics);
                }

                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                // The colour is set once for all squares.
                graphics.setColor(this.color);

                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    graphics.fillRect(x + particle.x, y + particle.y, particle.variant, particle.variant);
                }

                return;
            case 2010:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle;
                    if ((particle = (Particle) this.particles.get(i)).variant == 0) {
                        this.primarySprites.draw((particle.frame + particle.age) % this.primarySprites.frameCount, x + particle.x, y + particle.y, 0, 3, graphics);
                    } else {
                        this.secondarySprites.draw((particle.frame + particle.age) % this.secondarySprites.frameCount, x + particle.x, y + particle.y, 0, 3, graphics);
                    }
                }

                return;
            case 2017: {
                // One extra step in the cycle leaves the effect invisible
                int frame;
                // With a 4-frame sheet the index runs 0 to 4, and the step at 4 draws nothing for
                // period 2 counter values.
                if ((frame = GameCanvas.frameCounter / this.period % (this.primarySprites.frameCount + 1)) < this.primarySprites.frameCount) {
                    this.primarySprites.draw(frame, x, y + this.offsetY, 0, 33, graphics);
                    return;
                }
                break;
            }
            case 2018:
                // In each 24-frame cycle 2018 shows in frames 0 to 7 using cells 0 and 1, 2020 in
                // 8 to 15 using cells 2 and 3, and 2019 in 16 to 23 using cells 4 and 5; within
                // its window each alternates cells every 3 frames.
                if (GameCanvas.frameCounter % 24 < 8) {
                    this.primarySprites.draw((GameCanvas.frameCounter / this.period) % 2, x, y + this.offsetY, 0, 3, graphics);
                    return;
                }
                break;
            case 2019:
                if (GameCanvas.frameCounter % 24 >= 16) {
                    this.primarySprites.draw(4 + (GameCanvas.frameCounter / this.period) % 2, x, y + this.offsetY, 0, 3, graphics);
                    return;
                }
                break;
            case 2020:
                if (GameCanvas.frameCounter % 24 >= 8 && GameCanvas.frameCounter % 24 < 16) {
                    this.primarySprites.draw(2 + (GameCanvas.frameCounter / this.period) % 2, x, y + this.offsetY, 0, 3, graphics);
                    return;
                }
                break;
            case 2023: {
                // Four entries at period 4 repeat every 16 frames.
                int index = GameCanvas.frameCounter / this.period % this.frames.length;
                this.primarySprites.draw(this.frames[index], x, y + this.offsetY, 0, 33, graphics);
                break;
            }
            case 2028:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    if (this.primarySprites.getImage() != null) {
                        // Draws the upper 10 rows of the particle's frame from the vertical strip;
                        // renderOverlay draws the 9 rows below, and the -9 shifts this slice up by
                        // that height so the two parts meet.
                        graphics.drawRegion(this.primarySprites.getImage(), 0, particle.frame * this.primarySprites.frameHeight, this.primarySprites.frameWidth, 10, 0, x + particle.x, y + particle.y - 9 + 3, 33);
                    }
                }

                return;
            case 2032:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    if (this.primarySprites.getImage() != null) {
                        // Same split for 2032, with an 8-row upper part here and a 7-row lower
                        // part in renderOverlay.
                        graphics.drawRegion(this.primarySprites.getImage(), 0, particle.frame * this.primarySprites.frameHeight, this.primarySprites.frameWidth, 8, 0, x + particle.x, y + particle.y - 7 + 3, 33);
                    }
                }

                return;
            default:
                break;
        }
    }

    /**
     * Draws the lower slice of each particle frame for 2028 and 2032, completing what render drew;
     * other kinds draw nothing here.
     */
    public final void renderOverlay(Graphics2 graphics, int x, int y) {
        switch(this.kind) {
            case 2028:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    if (this.primarySprites.getImage() != null) {
                        graphics.drawRegion(this.primarySprites.getImage(), 0, particle.frame * this.primarySprites.frameHeight + 10, this.primarySprites.frameWidth, 9, 0, x + particle.x, y + particle.y + 3, 33);
                    }
                }
                break;
            case 2032:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    if (this.primarySprites.getImage() != null) {
                        graphics.drawRegion(this.primarySprites.getImage(), 0, particle.frame * this.primarySprites.frameHeight + 8, this.primarySprites.frameWidth, 7, 0, x + particle.x, y + particle.y + 3, 33);
                    }
                }
                return;
            default:
                break;
        }

    }

    public final void update() {
        switch(this.kind) {
            case 1002:
            case 2008:
            case 2010:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    particle.update();
                    // Once age reaches lifetime the particle returns to its saved base position
                    // with age 0, so these effects loop until they expire.
                    if (particle.age >= particle.lifetime) {
                        particle.age = 0;
                        particle.x = particle.baseX;
                        particle.y = particle.baseY;
                    }
                }

                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    particle.x += particle.vx;
                    particle.y += particle.vy;
                    if (particle.y <= -90) {
                        // Removing at i and then stepping i back keeps the next particle, which
                        // shifts into slot i, from being skipped.
                        if (i >= this.capacity) {
                            this.particles.removeAt(i);
                            --i;
                        } else {
                            initParticle(particle);
                        }
                    }
                }

                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    particle.x += particle.vx;
                    particle.y += particle.vy;
                    if (particle.y <= -70) {
                        if (i >= this.capacity) {
                            this.particles.removeAt(i);
                            --i;
                        } else {
                            // Reuses the constructor's spawn values for a fresh random position
                            // and size.
                            particle.x = MathUtil.randomNonZero(15);
                            particle.y = 10 - MathUtil.randomBelow(40);
                            particle.variant = 1 + MathUtil.randomBelow(3);
                        }
                    }
                }

                break;
            case 2017:
                // On each update that lands on the blank step of the cycle, phase flips between 0
                // and -1.
                if (GameCanvas.frameCounter / this.period % (this.primarySprites.frameCount + 1) == this.primarySprites.frameCount) {
                    if (this.phase != -1) {
                        this.phase = -1;
                        break;
                    }

                    this.phase = 0;
                }
                break;
            case 2028:
            case 2032: {
                ++this.tick;

                Particle particle;
                for (int i = 0; i < this.particles.size(); ++i) {
                    // Only spawned particles, which carry variant 1, age here, and each is dropped
                    // once its age reaches its lifetime.
                    if ((particle = (Particle) this.particles.get(i)).variant == 1) {
                        ++particle.age;
                        if (particle.age >= particle.lifetime) {
                            this.particles.remove(particle);
                            --i;
                        }
                    }
                }

                // Spawn a new particle every other tick, each one higher and shorter-lived
                if (this.tick % 12 == 0) {
                    (particle = new Particle()).y = 4;
                    particle.frame = 0;
                    particle.variant = 1;
                    particle.lifetime = 8;
                    this.particles.add(particle);
                    break;
                }

                // Each break ends the chain, so at most one particle spawns per tick: step 0 gives
                // y 4 and lifetime 8, each later even step is 6 higher and lives one tick less,
                // down to y -26 and lifetime 3 at step 10; odd ticks spawn nothing.
                if (this.tick % 12 == 2) {
                    (particle = new Particle()).y = -2;
                    particle.frame = 0;
                    particle.variant = 1;
                    particle.lifetime = 7;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 4) {
                    (particle = new Particle()).y = -8;
                    // Frames run 0, 0, 1, 2, 3, 3 across the six spawns.
                    particle.frame = 1;
                    particle.variant = 1;
                    particle.lifetime = 6;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 6) {
                    (particle = new Particle()).y = -14;
                    particle.frame = 2;
                    particle.variant = 1;
                    particle.lifetime = 5;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 8) {
                    (particle = new Particle()).y = -20;
                    particle.frame = 3;
                    particle.variant = 1;
                    particle.lifetime = 4;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 10) {
                    (particle = new Particle()).y = -26;
                    particle.frame = 3;
                    particle.variant = 1;
                    particle.lifetime = 3;
                    this.particles.add(particle);
                }
                break;
            }
            default:
                break;
        }

        // Runs for every kind after its own work; the test is strictly greater, so a 1000 ms
        // timeout expires on the first update more than 1000 ms after setTimeout.
        if (GameCanvas.lastTime - this.startTime > this.timeout) {
            this.expired = true;
        }

    }

    /**
     * Picks a random frame and position like the constructor, then the row of five grid cells from
     * the kind: 1012 takes row 3 and 1013 row 2, not in kind order, and other kinds keep their
     * variant.
     */
    private Particle initParticle(Particle particle) {
        particle.frame = MathUtil.randomBelow(5);
        particle.x = MathUtil.randomNonZero(15);
        particle.y = 10 - MathUtil.randomBelow(40);
        if (this.kind == 1010) {
            particle.variant = 0;
        } else if (this.kind == 1011) {
            particle.variant = 1;
        } else if (this.kind == 1012) {
            particle.variant = 3;
        } else if (this.kind == 1013) {
            particle.variant = 2;
        } else if (this.kind == 1014) {
            particle.variant = 4;
        }

        return particle;
    }
}
