/*
 * Builds and runs small looping visual effects chosen by a numeric type code. The constructor
 * picks a sprite sheet and frame divisor and, for particle types, fills a private particle list.
 * update() advances particles or toggles state once per call, and draw() renders at a caller-given
 * position; types 2028 and 2032 also need drawOverlay(). Sprite-only types take their frame from
 * the shared GameCanvas.frameCounter rather than from per-effect state. start() records a start
 * time from GameCanvas.lastTickTime, and update() sets expired once more than duration has passed;
 * an effect that was never started never expires.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public final class AnimatedEffect {
    public short type;
    /**
     * Set to -1 by types 2018–2020, 2028 and 2032, and flipped between -1 and 0 only by type
     * 2017's update; nothing in this class reads it.
     */
    public byte phase;
    public int duration;
    public int offsetY;
    /**
     * Fill colour for types 1019–1023, set once in the constructor and applied before their
     * squares are drawn.
     */
    private int color;
    /**
     * Update counter for types 2028 and 2032; its value modulo 12 decides which rising particle,
     * if any, is spawned.
     */
    private int tick;
    /**
     * Number of particles created for types 1010–1014 and 1019–1023. In update, list positions
     * below it are recycled when they pass the top, and positions at or above it are removed.
     */
    private int spawnCount;
    private long startTime;
    private boolean started;
    /**
     * Number of frameCounter steps each sprite frame lasts. It defaults to 6, and types 2017,
     * 2018–2020 and 2023 override it.
     */
    private byte frameDivisor;
    private SpriteImage sprite;
    /**
     * Second sheet, used only by type 2010 for its particles of kind 1.
     */
    private SpriteImage altSprite;
    public boolean expired;
    public boolean visible;
    public ObjectList extras;
    private ObjectList particles;
    public short anchorX;
    public short anchorY;
    public short mode;
    /**
     * Frame order for type 2023, played in a loop so the animation runs 0, 1, 2 and back through
     * 1.
     */
    private int[] frameIndices;

    /**
     * A type with no case here keeps a null sprite and an empty particle list, so draw and update
     * do nothing for it apart from the expiry check.
     */
    public AnimatedEffect(short type) {
        this.spawnCount = 0;
        this.frameDivisor = 1;
        this.expired = false;
        this.visible = false;
        this.extras = new ObjectList();
        this.particles = new ObjectList();
        this.type = type;
        this.phase = 0;
        // This default of 6 replaces the 1 above; only the cases that assign frameDivisor
        // themselves change it again.
        this.frameDivisor = (byte)6;
        int count;
        int index;
        Particle particle;
        switch(this.type) {
            case 1002:
                this.sprite = new SpriteImage(110,5,5);
                count = 12;
                // Low-graphics mode halves the particle count in every particle case of this
                // constructor (12 to 6, 16 to 8).
                if (GameCanvas.lowGraphic) {
                    count = 6;
                }

                for(index = 0; index < count; ++index) {
                    // Each particle starts at a random offset and stores it as its origin, so
                    // update() can loop it back there when its lifetime runs out; a random start
                    // frame keeps neighbouring particles out of step.
                    particle = new Particle(GameMath.nextNonZero(22), 8 - GameMath.nextInt(18));
                    particle.frame = GameMath.nextInt(this.sprite.frameCount);
                    particle.originX = particle.x;
                    particle.originY = particle.y;
                    particle.velocityX = 0;
                    particle.velocityY = -GameMath.randomInRange(2, 4);
                    particle.lifetime = GameMath.randomInRange(15, 20);
                    this.particles.add(particle);
                }

                return;
            case 1003:
                this.sprite = new SpriteImage(90,26,19);
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                this.sprite = new SpriteImage(176,3,25,1);
                count = 16;
                if (GameCanvas.lowGraphic) {
                    count = 8;
                }

                this.spawnCount = count;

                for(index = 0; index < count; ++index) {
                    particle = new Particle();
                    this.initParticle(particle);
                    // initParticle sets position, frame and colour row but not velocity, so the -5
                    // rise set here survives every later respawn.
                    particle.velocityY = -5;
                    this.particles.add(particle);
                }

                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                if (this.type == 1019) {
                    this.color = -7886265;
                } else if (this.type == 1020) {
                    this.color = -4816733;
                } else if (this.type == 1021) {
                    this.color = -1992897;
                } else if (this.type == 1022) {
                    this.color = -9466447;
                } else if (this.type == 1023) {
                    this.color = -4970203;
                }

                count = 16;
                if (GameCanvas.lowGraphic) {
                    count = 8;
                }

                this.spawnCount = count;

                for(index = 0; index < count; ++index) {
                    particle = new Particle();
                    // The particle's kind is also the side length of the square it is drawn as.
                    particle.x = GameMath.nextNonZero(15);
                    particle.y = 10 - GameMath.nextInt(40);
                    particle.kind = 1 + GameMath.nextInt(3);
                    particle.velocityY = -4;
                    this.particles.add(particle);
                }

                return;
            case 2008:
                this.sprite = new SpriteImage(105,5,5);
                count = 16;
                if (GameCanvas.lowGraphic) {
                    count = 8;
                }
                for(index = 0; index < count; ++index) {
                    particle = new Particle();
                    particle.frame = GameMath.nextInt(this.sprite.frameCount);
                    // Indices 0 to 7 give x values of -16, -8, -8, 0, 0, 8, 8, 16, and indices 8
                    // to 15 repeat the pattern. Each pair sets one particle rising from y 0 beside
                    // one falling from y -50.
                    particle.x = -16 + ((index % 8 + 1) / 2 << 3);
                    particle.y = 0;
                    if (index % 2 == 1) {
                        particle.y = -50;
                    }

                    particle.originX = particle.x;
                    particle.originY = particle.y;
                    particle.velocityX = 0;
                    if (index % 2 == 1) {
                        particle.velocityY = 3;
                    } else {
                        particle.velocityY = -3;
                    }

                    particle.lifetime = 20;
                    // The -25 start is applied after originY is stored, so only the first pass
                    // begins halfway. After the reset in update these particles loop from 0 or -50
                    // like the first eight.
                    if (index >= 8) {
                        // 后半粒子从中间位置、半程年龄开始
                        particle.y = - 25;
                        particle.age = particle.lifetime / 2;
                    }

                    this.particles.add(particle);
                }

                return;
            case 2010:
                this.sprite = new SpriteImage(105,5,5);
                this.altSprite = new SpriteImage(110,5,5);
                count = 16;
                if (GameCanvas.lowGraphic) {
                    count = 8;
                }

                for(index = 0; index < count; ++index) {
                    particle = new Particle();
                    // Indices pair up on x: 0–1 at -16, 2–5 at -8, 6–9 at 0, 10–13 at 8 and 14–15
                    // at 16. In low-graphics mode the eight particles stop at x 0.
                    particle.x = -16 + ((index / 2 + 1) / 2 << 3);
                    particle.y = 0;
                    // Odd indices fall from y -50 using altSprite with kind 1, and even ones rise
                    // from 0 using the main sprite; draw() chooses the sheet by kind.
                    if (index % 2 == 1) {
                        particle.kind = 1;
                        particle.y = -50;
                        particle.frame = GameMath.nextInt(this.altSprite.frameCount);
                    } else {
                        particle.kind = 0;
                        particle.frame = GameMath.nextInt(this.sprite.frameCount);
                    }

                    particle.originX = particle.x;
                    particle.originY = particle.y;
                    particle.velocityX = 0;
                    if (index % 2 == 1) {
                        particle.velocityY = 5;
                    } else {
                        particle.velocityY = -5;
                    }

                    particle.lifetime = 10;
                    this.particles.add(particle);
                }

                return;
            case 2017:
                this.frameDivisor = 2;
                this.offsetY = 5;
                this.sprite = new SpriteImage(180,32,63);
                return;
            case 2018:
            case 2019:
            case 2020:
                // These three types share one sheet and one divisor; draw() gives each of them a
                // different third of a 24-count cycle.
                this.phase = (byte)-1;
                this.frameDivisor = 3;
                this.sprite = new SpriteImage(203,33,24);
                return;
            case 2023:
                this.sprite = new SpriteImage(250,57,57);
                this.frameDivisor = 4;
                this.frameIndices = new int[]{0,1,2,1};
                this.offsetY = 10;
                return;
            case 2028:
                this.sprite = new SpriteImage(249,42,19);
                // Types 2028 and 2032 start with no particles; update() adds them over time.
                this.phase = (byte)-1;
                return;
            case 2032:
                this.sprite = new SpriteImage(248,40,15);
                this.phase = (byte)-1;
                return;
            default:
        }
    }

    /**
     * Must be called for expired to ever be set: update() checks the elapsed time only while
     * started is true. duration is in the same units as GameCanvas.lastTickTime.
     */
    public final void start(int duration) {
        this.startTime = GameCanvas.lastTickTime;
        this.duration = duration;
        this.started = true;
    }

    /**
     * Draws at (x, y) plus each particle's offset or the effect's offsetY. Sprite-only types pick
     * their frame from the global frameCounter, so every effect of the same type animates in step.
     */
    public final void draw(Canvas2 canvas, int x, int y) {
        int frameIndex;
        int index;
        switch(this.type) {
            case 1002:
            case 2008:
                for(index = 0; index < this.particles.size(); ++index) {
                    Particle particle = (Particle)this.particles.get(index);
                    // Adding age to the stored frame moves each particle's animation forward as it
                    // ages, wrapping with the modulo; for example, frame 3 at age 4 on a 5-frame
                    // sheet gives frame 2.
                    this.sprite.drawFrame((particle.frame + particle.age) % this.sprite.frameCount, x + particle.x, y + particle.y, 0, 3, canvas);
                }
                break;
            case 1003:
                // With the default divisor of 6, counter 40 gives 40 / 6 = 6, so a 4-frame sheet
                // would show frame 6 % 4 = 2.
                this.sprite.drawFrame(GameCanvas.frameCounter / this.frameDivisor % this.sprite.frameCount, x, y + this.offsetY, 0, 3, canvas);
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for(index = 0; index < this.particles.size(); ++index) {
                    Particle particle = (Particle)this.particles.get(index);
                    // Each kind owns a run of five grid frames; for type 1012 (kind 3), a frame of
                    // 2 draws grid frame 2 + 15 = 17.
                    this.sprite.drawGridFrame(particle.frame + 5 * particle.kind, x + particle.x, y + particle.y, 0, 3, canvas);
                }
                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                canvas.setColor(this.color);

                for(index = 0; index < this.particles.size(); ++index) {
                    Particle particle = (Particle)this.particles.get(index);
                    // kind is used as both width and height, so the squares vary in size.
                    canvas.fillRect(x + particle.x, y + particle.y, particle.kind, particle.kind);
                }
                break;
            case 2010:
                for(index = 0; index < this.particles.size(); ++index) {
                    Particle particle = (Particle)this.particles.get(index);
                    if (particle.kind == 0) {
                        this.sprite.drawFrame((particle.frame + particle.age) % this.sprite.frameCount, x + particle.x, y + particle.y, 0, 3, canvas);
                    } else {
                        this.altSprite.drawFrame((particle.frame + particle.age) % this.altSprite.frameCount, x + particle.x, y + particle.y, 0, 3, canvas);
                    }
                }
                break;
            case 2028:
                for(index = 0; index < this.particles.size(); ++index) {
                    Particle particle = (Particle)this.particles.get(index);
                    if (this.sprite.getImage() != null) {
                        // Only the top 10 rows of the particle's frame are drawn here. drawOverlay
                        // draws the remaining 9 rows starting at row 10, and the two destination y
                        // values differ by exactly 9.
                        canvas.drawRegion(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight, this.sprite.frameWidth, 10, 0, x + particle.x, y + particle.y - 9 + 3, 33);
                    }
                }
                break;
            case 2032:
                for(index = 0; index < this.particles.size(); ++index) {
                    Particle particle = (Particle)this.particles.get(index);
                    if (this.sprite.getImage() != null) {
                        // Same split for type 2032: here the top 8 rows, and in drawOverlay 7 rows
                        // starting at row 8, with destination y values 7 apart.
                        canvas.drawRegion(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight, this.sprite.frameWidth, 8, 0, x + particle.x, y + particle.y - 7 + 3, 33);
                    }
                }
                break;
            case 2017:
                // Counting modulo frameCount + 1 adds one blank slot to each cycle, because
                // nothing is drawn when the index equals frameCount. A 3-frame sheet, for example,
                // cycles 0, 1, 2, blank.
                if ((frameIndex = GameCanvas.frameCounter / this.frameDivisor % (this.sprite.frameCount + 1)) >= this.sprite.frameCount) {
                    break;
                }

                this.sprite.drawFrame(frameIndex, x, y + this.offsetY, 0, 33, canvas);
                break;
            case 2018:
                // Types 2018, 2020 and 2019 split each 24-count cycle into thirds (counts 0–7,
                // 8–15 and 16–23) and show frame pairs 0–1, 2–3 and 4–5 respectively, switching
                // frames every three counts.
                if (GameCanvas.frameCounter % 24 >= 8) {
                    break;
                }

                this.sprite.drawFrame(GameCanvas.frameCounter / this.frameDivisor % 2, x, y + this.offsetY, 0, 3, canvas);
                break;
            case 2019:
                if (GameCanvas.frameCounter % 24 < 16) {
                    break;
                }

                this.sprite.drawFrame(4 + GameCanvas.frameCounter / this.frameDivisor % 2, x, y + this.offsetY, 0, 3, canvas);
                break;
            case 2020:
                if (GameCanvas.frameCounter % 24 < 8 || GameCanvas.frameCounter % 24 >= 16) {
                    break;
                }

                this.sprite.drawFrame(2 + GameCanvas.frameCounter / this.frameDivisor % 2, x, y + this.offsetY, 0, 3, canvas);
                break;
            case 2023:
                // With divisor 4, counter 9 gives 9 / 4 = 2, so index 2 is used and
                // frameIndices[2] = 2 is drawn.
                frameIndex = GameCanvas.frameCounter / this.frameDivisor % this.frameIndices.length;
                this.sprite.drawFrame(this.frameIndices[frameIndex], x, y + this.offsetY, 0, 33, canvas);
        }

    }

    /**
     * Draws the lower strips of the particles of types 2028 and 2032; for every other type it
     * draws nothing.
     */
    public final void drawOverlay(Canvas2 canvas, int x, int y) {
        switch(this.type) {
            case 2028:
                for(int index = 0; index < this.particles.size(); ++index) {
                    Particle particle = (Particle)this.particles.get(index);
                    if (this.sprite.getImage() != null) {
                        canvas.drawRegion(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight + 10, this.sprite.frameWidth, 9, 0, x + particle.x, y + particle.y + 3, 33);
                    }
                }
                break;
            case 2032:
                for(int index = 0; index < this.particles.size(); ++index) {
                    Particle particle = (Particle)this.particles.get(index);
                    if (this.sprite.getImage() != null) {
                        canvas.drawRegion(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight + 8, this.sprite.frameWidth, 7, 0, x + particle.x, y + particle.y + 3, 33);
                    }
                }
            default:
        }

    }

    /**
     * The expiry check at the end runs whichever case is taken, because the spawn branches leave
     * the switch with break rather than return.
     */
    public final void update() {
        Particle particle;
        int index;
        switch(this.type) {
            case 1002:
            case 2008:
            case 2010:
                for(index = 0; index < this.particles.size(); ++index) {
                    (particle = (Particle)this.particles.get(index)).update();
                    if (particle.age >= particle.lifetime) {
                        particle.age = 0;
                        particle.x = particle.originX;
                        particle.y = particle.originY;
                    }
                }
                break;
            default:
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for(index = 0; index < this.particles.size(); ++index) {
                    particle = (Particle)this.particles.get(index);
                    particle.x += particle.velocityX;
                    particle.y += particle.velocityY;
                    // Past y -90, a particle whose index is below spawnCount is recycled by
                    // initParticle, and any other is removed. index-- makes the loop look again at
                    // the slot that the next item shifts into.
                    if (particle.y <= -90) {
                        if (index >= this.spawnCount) {
                            this.particles.removeAt(index--);
                        } else {
                            this.initParticle(particle);
                        }
                    }
                }
                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                for(index = 0; index < this.particles.size(); ++index) {
                    particle = (Particle)this.particles.get(index);
                    particle.x += particle.velocityX;
                    particle.y += particle.velocityY;
                    // Same recycling rule at -70. The respawn picks a new position and size but
                    // keeps the velocityY of -4.
                    if (particle.y <= -70) {
                        if (index >= this.spawnCount) {
                            this.particles.removeAt(index--);
                        } else {
                            particle.x = GameMath.nextNonZero(15);
                            particle.y = 10 - GameMath.nextInt(40);
                            particle.kind = 1 + GameMath.nextInt(3);
                        }
                    }
                }
                break;
            case 2017:
                // Runs while the counter sits on draw()'s blank slot, and flips phase between -1
                // and 0.
                if (GameCanvas.frameCounter / this.frameDivisor % (this.sprite.frameCount + 1) == this.sprite.frameCount) {
                    if (this.phase != -1) {
                        this.phase = -1;
                    } else {
                        this.phase = 0;
                    }
                }
                break;
            case 2028:
            case 2032:
                ++this.tick;
                for(index = 0; index < this.particles.size(); ++index) {
                    // Only particles of kind 1 age here, and each is removed once its age reaches
                    // its lifetime. remove(particle) plus index-- keeps the scan from skipping the
                    // next entry.
                    if ((particle = (Particle)this.particles.get(index)).kind == 1) {
                        ++particle.age;
                        if (particle.age >= particle.lifetime) {
                            this.particles.remove(particle);
                            --index;
                        }
                    }
                }

                // 每12帧一个周期,逐级生成上升的粒子
                if (this.tick % 12 == 0) {
                    (particle = new Particle()).y = 4;
                    // Spawns climb in steps of 6 pixels (y 4, -2, -8, -14, -20, -26) at ticks 0,
                    // 2, 4, 6, 8 and 10 of each cycle, while lifetimes fall from 8 to 3, so higher
                    // particles vanish sooner. The tick-0 particle starts ageing on the next
                    // update and is removed at tick 8.
                    particle.frame = 0;
                    particle.kind = 1;
                    particle.lifetime = 8;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 2) {
                    (particle = new Particle()).y = -2;
                    particle.frame = 0;
                    particle.kind = 1;
                    particle.lifetime = 7;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 4) {
                    (particle = new Particle()).y = -8;
                    particle.frame = 1;
                    particle.kind = 1;
                    particle.lifetime = 6;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 6) {
                    (particle = new Particle()).y = -14;
                    particle.frame = 2;
                    particle.kind = 1;
                    particle.lifetime = 5;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 8) {
                    (particle = new Particle()).y = -20;
                    particle.frame = 3;
                    particle.kind = 1;
                    particle.lifetime = 4;
                    this.particles.add(particle);
                    break;
                }

                if (this.tick % 12 == 10) {
                    (particle = new Particle()).y = -26;
                    particle.frame = 3;
                    particle.kind = 1;
                    particle.lifetime = 3;
                    this.particles.add(particle);
                }
        }

        // The comparison is strict, so when exactly duration has passed the effect is not yet
        // expired.
        if (this.started && GameCanvas.lastTickTime - this.startTime > (long)this.duration) {
            this.expired = true;
        }

    }

    /**
     * Gives a particle a random frame and position and sets its kind from the type: 1010 maps to
     * 0, 1011 to 1, 1012 to 3, 1013 to 2 and 1014 to 4. Velocity is left unchanged, and the same
     * particle is returned.
     */
    private Particle initParticle(Particle particle) {
        particle.frame = GameMath.nextInt(5);
        particle.x = GameMath.nextNonZero(15);
        particle.y = 10 - GameMath.nextInt(40);
        if (this.type == 1010) {
            particle.kind = 0;
        } else if (this.type == 1011) {
            particle.kind = 1;
        } else if (this.type == 1012) {
            particle.kind = 3;
        } else if (this.type == 1013) {
            particle.kind = 2;
        } else if (this.type == 1014) {
            particle.kind = 4;
        }

        return particle;
    }
}
