/*
 * Runs one visual skill effect, chosen by effectType, from setup through per-tick update to
 * drawing. A constructor stores the type, variant, position and source creature, plus an aim
 * point, a looked-up target creature or a duration in some forms, and then calls configure.
 * configure picks the sprite sheets, the lifetime in scale, the frame divisor in mode and the
 * starting velocities, and seeds the particle lists. Each step call raises age by one, moves the
 * effect or its particles, may hit or move the target, spawns follow-up effects through WorldScene
 * and LoginScreen, and calls onStart (which sets finished) once the type's end condition holds.
 * paint and paintAt draw from that same age, particle and sheet state, so a type's configure, step
 * and paint branches must agree on what particles2 holds.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

/**
 * Most per-effect state lives in fields inherited from Sprite: age, scale, mode, zoom, velX, velY,
 * itemA to itemD, horizon, originY, width, height, spriteId and phase. The fields declared here
 * add the particle lists, timing and colour data that only some effect types use.
 */
public final class SkillEffect extends Sprite {

    /**
     * Sub-style within an effect type; configure, step and paint all branch on it. Some types
     * overwrite it during setup: type 11 turns it into a sheet id, type 123 clamps it to 3, and
     * type 54 resets it to 0 under low graphics.
     */
    private byte variant;
    /**
     * Main particle list. Depending on the effect type it holds Particle, Bolt or MovingRect
     * objects, and paint and step cast every entry to the class that type added. One type must
     * therefore never put two classes in it. Many types finish only once this list is empty.
     */
    private ObjectList particles2;
    /**
     * Second list, used only by type 54. It holds ring points that landed on tiles 0 or 2; each
     * one spawns a burst after eight ticks.
     */
    private ObjectList particles3;
    /**
     * Starting frame added to the age-based frame index in types 13 and 23. Type 20 instead passes
     * it to draw in the argument where other types pass direction.
     */
    private int frameOffset;
    /**
     * Creature found by type id and team in the nine-argument constructor; the other constructors
     * leave it unset. Most uses check it for null, but types 24, 49, 69, 70, 97 and 127 read it
     * directly, so they need a target to have been found.
     */
    private Creature2 target;
    /**
     * Read only by type 22. While it is true the rise effect emits a trail and homes in; stop()
     * clears it, and the effect then ends once its trail particles have died out.
     */
    private boolean looping;
    /**
     * Per-age sequence of frame indices for types 26, 88, 91, 92, 103, 119, 124 and 125, indexed
     * by age or by particle tick. For type 121 it holds colour values that are passed to setColor
     * instead.
     */
    private int[] srcAlpha;
    /**
     * GameCanvas.lastTime at construction, set only by the two constructors that take a duration.
     * Types 30, 85 and 96 compare lastTime minus this value with duration to decide when to stop.
     */
    private long startTime;
    /**
     * Lifetime in the same units as GameCanvas.lastTime differences. It is meaningful only when a
     * duration constructor set it together with startTime.
     */
    private int duration;
    /**
     * Per-age vertical lift for type 127, built by initChain with one entry per tick of the
     * flight.
     */
    private int[] chainOffsets;
    /**
     * Shared by all instances: three rows of three colour ints. spawnShards picks a row by
     * paletteIndex and then a colour from it. clears() sets it to null, so initPalettes must run
     * again before another shard effect spawns.
     */
    private static int[][] palettes;
    /**
     * One colour per ray pair, rebuilt by each spawnShards call. Rays are added two at a time, so
     * paint looks up colors[i / 2].
     */
    private int[] colors;
    /**
     * Row of palettes used for shard colours; types 30 and 85 copy it from variant, so those
     * variants must be 0, 1 or 2.
     */
    private int paletteIndex;
    /**
     * Lower bound of shard start distance, kept so the repeat loops can respawn rays with the same
     * spread as the first burst.
     */
    private int minSpread;
    /**
     * Upper bound of shard start distance; spawnShards raises it to minSpread + 1 when it is not
     * above minSpread.
     */
    private int maxSpread;

    static {
        Static.regClass(47);
        // Fills the palettes when the class is first initialised, before any effect can call
        // spawnShards.
        initPalettes();
    }

    /**
     * Public so the palettes can be rebuilt after clears() has released them.
     */
    public static void initPalettes() {
        palettes = new int[][]{
                {-466912, -479160, -1},
                {-9732096, -4133256, -1},
                {-14369793, -4790017, -1}
        };
    }

    /**
     * Constructor for effects limited by time: duration and startTime are both set, which the
     * update loops for types 30, 85 and 96 need.
     */
    public SkillEffect(short effectType, byte variant, int x, int y, int duration, byte direction,
                       Creature2 source) {
        // Each constructor repeats the same defaults before storing its arguments. configure must
        // run last because it reads the stored type, variant, position, direction and source.
        this.variant = 0;
        this.particles2 = new ObjectList();
        this.particles3 = new ObjectList();
        this.frameOffset = 0;
        this.looping = true;
        this.paletteIndex = 0;
        this.age = 0;
        this.effectType = effectType;
        this.variant = variant;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.duration = duration;
        // Records the construction time that updateSpawner and updateRepeater subtract from
        // GameCanvas.lastTime.
        this.startTime = GameCanvas.lastTime;
        // The source creature is kept in sheetB and passed on to every effect or bullet this one
        // spawns. Types 7, 15, 33, 44 and 51 copy it into sheetA to follow that creature.
        this.sheetB = source;
        // Default frame divisor: paint uses age / mode as a frame index, so mode must never be 0.
        // configure overrides it per type.
        this.mode = 1;
        this.configure();
    }

    /**
     * Constructor without aim point, target or duration: horizon, originY, startTime and duration
     * are not set here, so it suits types that need none of them.
     */
    public SkillEffect(short effectType, byte variant, int x, int y, byte direction, Creature2 source) {
        this.variant = 0;
        this.particles2 = new ObjectList();
        this.particles3 = new ObjectList();
        this.frameOffset = 0;
        this.looping = true;
        this.paletteIndex = 0;
        this.age = 0;
        this.effectType = effectType;
        this.variant = variant;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.sheetB = source;
        this.mode = 1;
        this.configure();
    }

    /**
     * Constructor with an aim point: tx and ty go into horizon and originY. configure uses them as
     * the destination for travelling types such as 13, 23, 27, 49, 62, 73 to 75 and 78.
     */
    public SkillEffect(short effectType, byte variant, int x, int y, int tx, int ty,
                       byte direction, Creature2 source) {
        this.variant = 0;
        this.particles2 = new ObjectList();
        this.particles3 = new ObjectList();
        this.frameOffset = 0;
        this.looping = true;
        this.paletteIndex = 0;
        this.age = 0;
        this.effectType = effectType;
        this.variant = variant;
        this.x = x;
        this.y = y;
        // Stored before configure so the offset to the aim point can be computed from horizon
        // minus x and originY minus y.
        this.horizon = tx;
        this.originY = ty;
        this.direction = direction;
        this.sheetB = source;
        this.mode = 1;
        this.configure();
    }

    /**
     * Constructor bound to a creature. The target is looked up by type id and team, its position
     * becomes the aim point, and the given duration starts counting from the current
     * GameCanvas.lastTime.
     */
    public SkillEffect(short effectType, byte variant, int x, int y, short targetId, byte team,
                       byte direction, Creature2 source, int duration) {
        this.variant = 0;
        this.particles2 = new ObjectList();
        this.particles3 = new ObjectList();
        this.frameOffset = 0;
        this.looping = true;
        this.paletteIndex = 0;
        this.age = 0;
        this.effectType = effectType;
        this.variant = variant;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.sheetB = source;
        this.target = Creature2.findByTypeAndTeam((int) targetId, team);
        // When no creature matches, the effect is marked finished at once and configure is
        // skipped, so no sheets are loaded and paint has nothing to draw.
        if (this.target == null) {
            this.onStart();
            return;
        }
        this.duration = duration;
        this.startTime = GameCanvas.lastTime;
        // The aim point is taken from the target before updateDirection and configure run, so both
        // work from the creature's current position.
        this.horizon = this.target.posX;
        this.originY = this.target.posY;
        this.updateDirection();
        this.mode = 1;
        this.configure();
    }

    /**
     * Picks the per-type setup. For each effectType it sets sprite sheets, scale (usually the age
     * at which step ends the effect), mode (the divisor that slows frame changes), velocities and
     * the starting particles, and some types spawn companion bullets right away. Types without a
     * case here (43, 67, 94) keep only the constructor defaults.
     */
    private void configure() {
        // Offset from the start point to the aim point, computed once before the switch; only type
        // 23 uses it. The other travelling types recompute it after refreshing the aim point from
        // the target.
        final int dxTarget = this.horizon - this.x;
        final int dyTarget = this.originY - this.y;
        switch (this.effectType) {
            case 0: {
                // mode 2 with scale 6 shows frames age / 2, so ages 0 to 5 give frame indices 0,
                // 0, 1, 1, 2, 2 before step ends the effect.
                this.mode = 2;
                this.scale = 6;
                this.itemA = new SpriteSheet(3, 30, 50);
                break;
            }
            case 1: {
                this.mode = 1;
                this.scale = 4;
                this.itemA = new SpriteSheet(6, 38, 38);
                break;
            }
            case 2: {
                // Two layered sheets: paint shows itemA only for the first four ages, at half
                // speed, and itemB for the whole six-tick life.
                this.itemA = new SpriteSheet(195, 40, 27, 40, 27);
                this.itemB = new SpriteSheet(32, 45, 45, 34, 34);
                this.scale = 5;
                break;
            }
            case 3: {
                this.itemA = new SpriteSheet(18, 20, 21);
                this.mode = 1;
                this.scale = 4;
                break;
            }
            case 4: {
                this.itemA = new SpriteSheet(19, 50, 54, 35, 38);
                // A positive variant swaps in another sheet and also fires a type 47 companion
                // whose variant is one less, so variant 1 gives companion variant 0.
                if (this.variant > 0) {
                    this.itemA = new SpriteSheet(107, 50, 54, 38, 41);
                    WorldScene.spawnBullet((short) 47, (byte) (this.variant - 1), this.x, this.y, this.direction, this.sheetB);
                }
                this.mode = 1;
                this.scale = 5;
                break;
            }
            case 5: {
                this.itemA = new SpriteSheet(21, 20, 21);
                this.mode = 1;
                this.scale = 4;
                break;
            }
            case 6: {
                // zoom 100 is the gravity that step adds to velY every tick. Together with x and y
                // scaled by 100 below, the motion runs in hundredths, and paint divides by 100
                // again.
                this.zoom = 100;
                this.itemA = new SpriteSheet(298, 24, 24, 6);
                // Variants 1 and 2 add a flickering overlay in itemB, and variant 2 also replaces
                // the base sheet.
                if (this.variant == 1 || this.variant == 2) {
                    if (this.variant == 2) {
                        this.itemA = new SpriteSheet(299, 26, 26, 2);
                    }
                    this.itemB = new SpriteSheet(27, 24, 24);
                }
                if (this.sheetB != null) {
                    // The source creature's moveModifier picks the row of the grid sheet that
                    // paint draws.
                    this.layer = this.sheetB.moveModifier;
                }
                this.mode = 1;
                // Lifetime is random, between 12 and 20 ticks, so a group of these pieces lands at
                // staggered times.
                this.scale = MathUtil.randomRange(12, 20);
                // Switches to hundredths, matching the velocities from randomizeMotion and the
                // gravity in zoom.
                this.x *= 100;
                this.y *= 100;
                this.randomizeMotion();
                break;
            }
            case 7: {
                // Follows the source creature: step reads sheetA.moveDir to aim each new bolt 140
                // ahead of it.
                this.sheetA = this.sheetB;
                this.itemA = new SpriteSheet(12, 15, 15);
                // zoom 24 is the length handed to fitSize when step builds a bolt at ages 10, 13,
                // 16 and 19; with scale 20 the effect keeps running until the last bolt has
                // finished.
                this.zoom = 24;
                this.scale = 20;
                this.y -= 6;
                if (this.direction == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                // The vertical position is set to the creature's mid-height, measured from its
                // posY.
                this.y = this.sheetA.posY - this.sheetA.hitHeight / 2;
                break;
            }
            case 8: {
                this.itemA = new SpriteSheet(30, 38, 38);
                this.mode = 2;
                this.scale = 6;
                break;
            }
            case 9: {
                this.itemA = new SpriteSheet(34, 62, 64, 45, 46);
                this.mode = 2;
                this.scale = 6;
                break;
            }
            case 10: {
                this.itemA = new SpriteSheet(15 + MathUtil.randomBelow(3), 55, 55, 40, 40);
                this.mode = 2;
                this.scale = 6;
                break;
            }
            case 11: {
                // randomBelow(2) << 1 yields 0 or 2, so variant becomes sheet id 14 or 16. At age
                // 2, step adds a second particle using sheet variant + 1.
                this.variant = (byte) (14 + (MathUtil.randomBelow(2) << 1));
                final Particle particle = new Particle();
                particle.x = this.x;
                particle.y = this.y;
                particle.life = 6;
                // Sheet 14 is built with three arguments and sheet 16 with five, matching the two
                // SpriteSheet forms used elsewhere for these ids.
                if (this.variant == 14) {
                    particle.sheet = new SpriteSheet(this.variant, 55, 55);
                } else {
                    particle.sheet = new SpriteSheet(this.variant, 55, 55, 40, 40);
                }
                this.particles2.add(particle);
                this.mode = 2;
                this.scale = 6;
                // Fires a type 93 splash at the same spot as soon as the effect is set up.
                WorldScene.spawnBullet((short) 93, 0, this.x, this.y, this.direction, this.sheetB);
                break;
            }
            case 12: {
                this.itemA = new SpriteSheet(36, 28, 28);
                if (this.variant == 1) {
                    this.itemA = new SpriteSheet(106, 28, 28);
                    WorldScene.spawnBullet((short) 36, 0, this.x, this.y, this.direction, this.sheetB);
                }
                this.mode = 2;
                this.scale = 6;
                break;
            }
            case 13: {
                // Aims at the target's mid-height rather than its feet, and reads the position
                // again here because the creature may have moved since construction.
                if (this.target != null) {
                    this.horizon = this.target.posX;
                    this.originY = this.target.posY - this.target.hitHeight / 2;
                }
                final int dx = this.horizon - this.x;
                final int dy = this.originY - this.y;
                // Variant 3 uses its own head sheet with both trail sheets. Variants 1 and 2 add a
                // trail (itemB), and variant 2 also adds a sparkle (itemC) drawn over the head.
                if (this.variant == 3) {
                    this.itemB = new SpriteSheet(69, 14, 48);
                    this.itemC = new SpriteSheet(27, 24, 32);
                    this.itemA = new SpriteSheet(275, 35, 25);
                } else {
                    if (this.variant == 1 || this.variant == 2) {
                        this.itemB = new SpriteSheet(69, 14, 48);
                        if (this.variant == 2) {
                            this.itemC = new SpriteSheet(27, 24, 32);
                        }
                    }
                    this.itemA = new SpriteSheet(44, 25, 15);
                }
                this.mode = 1;
                this.zoom = 12;
                // fitSize receives the offset and zoom 12. step then moves by velX and velY until
                // age equals scale, and on that tick applies the hit and spawns the impact.
                this.fitSize(dx, dy, null);
                // Random start frame, so several projectiles fired together do not animate in
                // step.
                this.frameOffset = MathUtil.randomBelow(this.itemA.frameCount);
                break;
            }
            case 14: {
                this.itemA = new SpriteSheet(42, 53, 48);
                // Moves 4 units of y per tick for the four ticks before scale ends it.
                this.velY = 4;
                this.scale = 4;
                this.mode = 2;
                break;
            }
            case 15: {
                // Nothing is drawn for this type; step only spawns three type 16 effects beside
                // sheetA at ages 5, 10 and 15 and ends at age 15.
                this.sheetA = this.sheetB;
                this.scale = 15;
                break;
            }
            case 16: {
                this.scale = 3;
                // The sign of variant selects the sheet; paint uses its absolute value as the
                // column, so variants -1 and 1 show the same column on different sheets.
                if (this.variant < 0) {
                    this.itemA = new SpriteSheet(301, 80, 32, 3);
                } else {
                    this.itemA = new SpriteSheet(300, 80, 25, 3);
                }
                if (this.sheetB != null) {
                    this.layer = this.sheetB.moveModifier;
                }
                this.mode = 2;
                // Slides 4 per tick, in the positive direction only when direction is 2.
                this.velX = -4;
                if (this.direction == 2) {
                    this.velX = 4;
                    break;
                }
                break;
            }
            case 17: {
                this.itemA = new SpriteSheet(39, 53, 28);
                // variant is the number of ages the sprite holds; step ends it six ages later. For
                // variant 10, paint shows frames 0, 1, 2, holds 2 until age 9, then shows 2 at age
                // 10 and 1 at age 13, and step ends it at age 16.
                this.scale = this.variant;
                this.alpha = -1;
                break;
            }
            case 18: {
                this.itemA = new SpriteSheet(33, 62, 42, 40, 27);
                this.scale = 10;
                this.mode = 2;
                this.velY = -2;
                break;
            }
            case 19: {
                // Variants other than 0 and 1 leave both sheets unset.
                if (this.variant == 0) {
                    this.itemA = new SpriteSheet(14, 55, 55);
                    this.itemB = new SpriteSheet(15, 55, 55, 40, 40);
                } else if (this.variant == 1) {
                    this.itemA = new SpriteSheet(16, 55, 55, 40, 40);
                    this.itemB = new SpriteSheet(17, 55, 55, 40, 40);
                }
                this.scale = 8;
                this.mode = 2;
                break;
            }
            case 20: {
                this.itemA = new SpriteSheet(49, 70, 70, 50, 50);
                this.mode = 2;
                this.scale = 6;
                // A random value in 0 to 7 that paint passes where direction normally goes, so
                // each instance is drawn with a different transform.
                this.frameOffset = MathUtil.randomBelow(8);
                break;
            }
            case 21: {
                // Under low graphics the effect ends at once, but the rest of the case is skipped
                // only because of the break.
                if (GameCanvas.lowGraphics) {
                    this.onStart();
                    break;
                }
                this.mode = 2;
                this.itemA = new SpriteSheet(48, 12, 11);
                this.itemB = new SpriteSheet(30, 38, 38);
                this.scale = MathUtil.randomRange(12, 16);
                // Between 3 and 7 sparks. Even indices get a negative vx, so the sparks spread
                // both ways, and step adds gravity to each one every tick.
                for (int pc = MathUtil.randomRange(3, 7), i = 0; i < pc; ++i) {
                    final Particle particle = new Particle();
                    particle.x = this.x + MathUtil.randomNonZero(5);
                    particle.y = this.y + MathUtil.randomNonZero(7);
                    particle.frame = MathUtil.randomBelow(this.itemA.frameCount);
                    particle.kind = MathUtil.randomBelow(2);
                    particle.vy = -MathUtil.randomRange(6, 9);
                    particle.vx = MathUtil.randomRange(1, 4);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    this.particles2.add(particle);
                }
                break;
            }
            case 22: {
                switch (this.variant) {
                    case 0: {
                        this.itemA = new SpriteSheet(51, 9, 9);
                        this.itemB = new SpriteSheet(52, 5, 5);
                        break;
                    }
                    case 1: {
                        this.itemA = new SpriteSheet(53, 9, 9);
                        this.itemB = new SpriteSheet(54, 5, 5);
                        break;
                    }
                }
                // Horizontal speed between 2 and 7, negated when direction is 0; the upward speed
                // between 6 and 10 is later zeroed by updateRise at age 5.
                this.velX = MathUtil.randomRange(2, 7);
                if (this.direction == 0) {
                    this.velX = -this.velX;
                }
                this.velY = -MathUtil.randomRange(6, 10);
                // Only a starting value: updateRise raises scale to 60 at age 10, when homing
                // begins.
                this.scale = 30;
                break;
            }
            case 23: {
                this.zoom = 14;
                this.itemC = new SpriteSheet(50, 48, 48, 32, 32);
                this.mode = 2;
                this.itemA = new SpriteSheet(0, 14, 14);
                this.itemB = new SpriteSheet(52, 5, 5);
                // The start point is saved in width and height so paint can keep the muzzle flash
                // there while the projectile moves away.
                this.width = this.x;
                this.height = this.y;
                // The only case that uses the offset computed before the switch; horizon and
                // originY come straight from the constructor.
                this.fitSize(dxTarget, dyTarget, null);
                break;
            }
            case 24: {
                // Needs a target: there is no null check, and x is copied from it straight away.
                this.x = this.target.posX;
                // Variant 0 sits at the target's mid-height and variant 1 sits 8 above its head;
                // step re-reads these positions every tick to stay attached.
                if (this.variant == 0) {
                    this.itemA = new SpriteSheet(55, 32, 30);
                    this.scale = 6;
                    this.mode = 1;
                    this.y = this.target.posY - this.target.hitHeight / 2;
                    break;
                }
                if (this.variant == 1) {
                    this.itemA = new SpriteSheet(56, 28, 15);
                    this.scale = 8;
                    this.mode = 2;
                    this.y = this.target.posY - this.target.hitHeight - 8;
                    break;
                }
                break;
            }
            case 25: {
                // Variant 4 uses its own sheet with no trail. Variants 1 to 3 add the flash in
                // itemB, and variants 2 and 3 add the sparkle sheet in itemC.
                if (this.variant == 4) {
                    this.itemA = new SpriteSheet(281, 29, 50);
                } else {
                    this.itemA = new SpriteSheet(68, 28, 44);
                    if (this.variant == 1 || this.variant == 2 || this.variant == 3) {
                        this.itemB = new SpriteSheet(69, 14, 48);
                        if (this.variant == 2 || this.variant == 3) {
                            this.itemC = new SpriteSheet(27, 24, 32);
                        }
                    }
                }
                // The flash point sits 5 to one side of x, on the positive side when direction is
                // 0. paint draws itemB there during the first four ages.
                this.width = this.x - 5;
                if (this.direction == 0) {
                    this.width = this.x + 5;
                }
                this.mode = 2;
                this.scale = 6;
                if (this.variant == 3) {
                    this.scale = 4;
                    break;
                }
                break;
            }
            case 26: {
                if (this.variant == 2) {
                    this.itemA = new SpriteSheet(278, 70, 70);
                } else {
                    this.itemA = new SpriteSheet(70, 52, 60, 36, 41);
                }
                this.mode = 1;
                this.scale = 6;
                // Frame sequence for the first copy; paint draws a mirrored copy one age behind,
                // so with scale 6 both copies show up to age 5. Variant 1 uses a three-entry
                // sequence with scale 4.
                this.srcAlpha = new int[]{0, 1, 2, 0, 3};
                if (this.variant == 1) {
                    this.scale = 4;
                    this.srcAlpha = new int[]{0, 2, 0};
                    break;
                }
                break;
            }
            case 27: {
                // Aims at the target's feet, unlike type 13, which aims at mid-height.
                if (this.target != null) {
                    this.horizon = this.target.posX;
                    this.originY = this.target.posY;
                }
                final int dx = this.horizon - this.x;
                final int dy = this.originY - this.y;
                // itemB holds the trail sparkle that paint draws only for variant 2; updateVolley
                // adds those trail particles.
                this.itemA = new SpriteSheet(72, 32, 60);
                this.itemB = new SpriteSheet(27, 24, 32);
                this.mode = 2;
                this.zoom = 12;
                this.fitSize(dx, dy, null);
                break;
            }
            case 28: {
                this.mode = 1;
                this.itemA = new SpriteSheet(9, 63, 21);
                this.scale = 24;
                this.velY = -3;
                // The snap to the creature happens only when sheetA already refers to one; this
                // case does not assign sheetA itself.
                if (this.sheetA != null) {
                    this.x = this.sheetA.posX;
                    this.y = this.sheetA.posY - this.sheetA.hitHeight / 2;
                }
                // Fires one type 50 burst at once; step adds three more at ages 3, 9 and 15.
                WorldScene.spawnBullet((short) 50, 0, this.x, this.y, this.direction, this.sheetB);
                break;
            }
            case 29: {
                // The start point stays in width and height for the opening flash that paint draws
                // there during ages 0 to 3.
                this.width = this.x;
                this.height = this.y;
                this.scale = 20;
                this.itemA = new SpriteSheet(74, 60, 74);
                this.itemB = new SpriteSheet(75, 82, 25);
                this.itemC = new SpriteSheet(18, 20, 21);
                break;
            }
            case 30: {
                // variant picks the palette row, so it must be 0, 1 or 2. Positions are kept in
                // thousandths to match the MathUtil.sin and cos scale used by spawnShards.
                this.paletteIndex = this.variant;
                this.width = this.x * 1000;
                this.height = this.y * 1000;
                // Each wave of rays lasts 4 to 6 ticks; updateSpawner then resets age and spawns a
                // new wave until duration has passed since startTime.
                this.scale = MathUtil.randomRange(4, 6);
                this.zoom = 5;
                this.minSpread = 10;
                this.maxSpread = 20;
                this.spawnShards(this.zoom, this.minSpread, this.maxSpread, 0);
                break;
            }
            case 31: {
                this.playFlameBurst();
                break;
            }
            case 32: {
                this.initSmoke2();
                break;
            }
            case 33: {
                this.scale = 8;
                // Follows the source creature; step spawns a type 25 variant 2 effect beside it
                // every fifth age.
                this.sheetA = this.sheetB;
                break;
            }
            case 34: {
                this.itemA = new SpriteSheet(104, 30, 30);
                this.mode = 2;
                this.scale = 6;
                break;
            }
            case 35: {
                this.itemA = new SpriteSheet(89, 28, 44);
                this.mode = 2;
                this.scale = 6;
                break;
            }
            case 36: {
                this.itemA = new SpriteSheet(78, 22, 28);
                // A small nonzero horizontal drift; the effect rises 3 per tick for 7 to 12 ticks.
                this.velX = MathUtil.randomNonZero(2);
                this.velY = -3;
                this.scale = MathUtil.randomRange(7, 12);
                break;
            }
            case 37: {
                this.width = this.x;
                this.height = this.y;
                this.scale = 20;
                this.itemA = new SpriteSheet(69, 14, 48);
                // Variant 1 adds a second sheet style and the sparkle sheet in itemC that paint
                // draws for every particle.
                if (this.variant == 1) {
                    this.itemB = new SpriteSheet(103, 35, 19, 35, 19);
                    this.itemC = new SpriteSheet(18, 20, 21);
                    break;
                }
                this.itemB = new SpriteSheet(102, 35, 19);
                break;
            }
            case 38: {
                this.scale = 5;
                // Variant selects only the sheet; updateBubbles spawns every particle, since none
                // are created here.
                if (this.variant == 1) {
                    this.itemA = new SpriteSheet(104, 30, 30);
                    break;
                }
                if (this.variant == 2) {
                    this.itemA = new SpriteSheet(243, 36, 36);
                    break;
                }
                this.itemA = new SpriteSheet(82, 30, 30);
                break;
            }
            case 39: {
                this.scale = 8;
                // Hovers 20 above the target's head; step re-reads the position each tick while
                // the target exists.
                if (this.target != null) {
                    this.x = this.target.posX;
                    this.y = this.target.posY - this.target.hitHeight - 20;
                }
                this.itemA = new SpriteSheet(95, 32, 27);
                break;
            }
            case 40: {
                this.scale = 6;
                if (this.target != null) {
                    this.x = this.target.posX;
                    this.y = this.target.posY - this.target.hitHeight - 20;
                }
                this.itemA = new SpriteSheet(95, 32, 27);
                this.itemB = new SpriteSheet(97, 56, 31);
                this.itemC = new SpriteSheet(96, 28, 79);
                // Variant 1 adds a second column sprite, which paint places 12 to either side of
                // x.
                if (this.variant == 1) {
                    this.itemD = new SpriteSheet(96, 28, 79);
                    break;
                }
                break;
            }
            case 41: {
                this.scale = 4;
                this.itemA = new SpriteSheet(93, 64, 48, 41, 31);
                break;
            }
            case 42: {
                this.scale = 4;
                this.itemA = new SpriteSheet(98, 78, 70, 56, 50);
                break;
            }
            case 44: {
                this.scale = 9;
                this.sheetA = this.sheetB;
                break;
            }
            case 45: {
                this.alpha = -1;
                this.itemA = new SpriteSheet(168, 112, 69, 89, 55);
                this.scale = 8;
                this.mode = 2;
                break;
            }
            case 46: {
                this.scale = 8;
                // Tall sheet drawn in flicker, with itemB as the impact; a type 59 companion
                // spawns at once.
                this.itemA = new SpriteSheet(24, 15, 240);
                this.itemB = new SpriteSheet(26, 40, 20);
                WorldScene.spawnBullet((short) 59, 0, this.x, this.y, this.direction, this.sheetB);
                break;
            }
            case 47: {
                this.itemA = new SpriteSheet(78, 22, 28);
                // One random speed is shared by every particle, and each pair uses opposite signs,
                // so the pairs move in mirror image.
                final int rand = MathUtil.randomSigned(1, 4);
                Particle particle;
                particle = new Particle(this.x, this.y);
                particle.vx = rand;
                particle.vy = -3;
                particle.life = MathUtil.randomRange(7, 12);
                this.particles2.add(particle);
                particle = new Particle(this.x, this.y);
                particle.vx = -rand;
                particle.vy = 3;
                particle.life = MathUtil.randomRange(7, 12);
                this.particles2.add(particle);
                // Variant 1 adds the two particles for the other diagonal, with the longer life of
                // 10 to 14 ticks.
                if (this.variant == 1) {
                    particle = new Particle(this.x, this.y);
                    particle.vx = -rand;
                    particle.vy = -3;
                    particle.life = MathUtil.randomRange(10, 14);
                    this.particles2.add(particle);
                    particle = new Particle(this.x, this.y);
                    particle.vx = rand;
                    particle.vy = 3;
                    particle.life = MathUtil.randomRange(10, 14);
                    this.particles2.add(particle);
                    break;
                }
                break;
            }
            case 48: {
                if (this.variant == 1) {
                    this.itemA = new SpriteSheet(107, 50, 54, 38, 41);
                } else {
                    this.itemA = new SpriteSheet(108, 38, 38, 32, 32);
                }
                this.itemB = new SpriteSheet(110, 5, 5);
                this.itemC = new SpriteSheet(109, 9, 9);
                this.scale = 30;
                this.mode = 2;
                // Thirty particles in a burst. paint draws frame values below 2 with itemB and the
                // rest with itemC; since the frame is drawn from 2 + variant values, variant 0
                // uses only itemB, and for variant 1 roughly one in three uses itemC.
                for (int i = 0; i < 30; ++i) {
                    final Particle particle = new Particle(this.x + MathUtil.randomNonZero(3),
                            this.y + MathUtil.randomNonZero(3));
                    particle.vx = MathUtil.randomNonZero(5);
                    particle.vy = -5 + MathUtil.randomNonZero(5);
                    particle.tick = MathUtil.randomBelow(4);
                    if (this.spriteId == 1) {
                        particle.frame = MathUtil.randomBelow(this.itemB.frameCount);
                    } else {
                        particle.frame = MathUtil.randomBelow(2 + this.variant);
                    }
                    this.particles2.add(particle);
                }
                break;
            }
            case 49: {
                this.itemA = new SpriteSheet(112, 20, 14);
                this.zoom = 12;
                final int dx = this.horizon - this.x;
                final int dy = this.originY - this.y;
                this.fitSize(dx, dy, null);
                // The sheet frame that matches the flight angle is stored in spriteId, and paint
                // draws that frame for the whole flight.
                this.spriteId = this.frameForAngle(MathUtil.atan2(dx, dy));
                break;
            }
            case 50: {
                this.initFlash();
                break;
            }
            case 51: {
                this.sheetA = this.sheetB;
                // Lives 16 ticks, 20 in front of the source on the side set by direction, at the
                // source's mid-height.
                this.scale = 16;
                if (this.direction == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                this.y = this.sheetA.posY - this.sheetA.hitHeight / 2;
                this.itemB = new SpriteSheet(23, 24, 24);
                this.itemA = new SpriteSheet(27, 24, 24);
                break;
            }
            case 52: {
                this.itemA = new SpriteSheet(118, 62, 64, 47, 48);
                this.scale = 8;
                this.mode = 2;
                // Fires a type 63 companion at once, as type 58 also does.
                WorldScene.spawnBullet((short) 63, 0, this.x, this.y, this.direction, this.sheetB);
                break;
            }
            case 53: {
                this.itemA = new SpriteSheet(121, 32, 32);
                this.scale = 12;
                this.mode = 2;
                break;
            }
            case 54: {
                this.initWave();
                break;
            }
            case 55: {
                this.itemA = new SpriteSheet(100, 15, 20);
                this.scale = 10;
                this.mode = 2;
                // Sits at the target's feet and follows it each tick in step while it exists.
                if (this.target != null) {
                    this.x = this.target.posX;
                    this.y = this.target.posY;
                    break;
                }
                break;
            }
            case 56: {
                this.itemA = new SpriteSheet(8, 40, 47, 40, 47);
                this.scale = 4;
                // Holds a target that is not in action state 4. step moves it to this effect's x
                // and y at age 3 and clears locked when the effect ends.
                if (this.target != null && this.target.actionState != 4) {
                    this.target.locked = true;
                    break;
                }
                break;
            }
            case 57: {
                this.itemA = new SpriteSheet(107, 50, 54, 38, 41);
                this.scale = 10;
                this.mode = 2;
                break;
            }
            case 58: {
                this.itemA = new SpriteSheet(138, 62, 64, 47, 48);
                this.scale = 8;
                this.mode = 2;
                WorldScene.spawnBullet((short) 63, 0, this.x, this.y, this.direction, this.sheetB);
                break;
            }
            case 59: {
                this.initSparks();
                break;
            }
            case 60: {
                this.initBubbles();
                break;
            }
            case 61: {
                this.mode = 1;
                this.scale = 4;
                this.itemA = new SpriteSheet(143, 38, 38);
                break;
            }
            case 62: {
                this.alpha = -1;
                // The sheet depends on MyGlass.level being 2.
                if (MyGlass.level == 2) {
                    this.itemA = new SpriteSheet(154, 25, 21);
                } else {
                    this.itemA = new SpriteSheet(151, 20, 15);
                }
                // Life grows with distance: |horizon - x| / 10 + 20, forced to be odd. With odd
                // scale, scale - 20 is odd too, so step reaches that age on one of its odd-age
                // spawns and gives the last trail piece frame 2. Example: a distance of 100 gives
                // 30, raised to 31.
                this.scale = MathUtil.abs(this.horizon - this.x) / 10 + 20;
                if (this.scale % 2 == 0) {
                    ++this.scale;
                }
                this.velX = 10;
                if (this.horizon < this.x) {
                    this.velX = -10;
                    break;
                }
                break;
            }
            case 63: {
                this.alpha = -1;
                // Variants up to 2 pick a random grid row; larger variants use the variant itself
                // as the row for drawDecor.
                if (this.variant <= 2) {
                    this.spriteId = MathUtil.randomBelow(3);
                } else {
                    this.spriteId = this.variant;
                }
                this.itemA = new SpriteSheet(245, 25, 21, 3);
                this.scale = MathUtil.randomRange(30, 50);
                break;
            }
            case 64: {
                if (this.variant == 1) {
                    this.itemA = new SpriteSheet(279, 70, 70);
                } else {
                    this.itemA = new SpriteSheet(169, 52, 60, 40, 46);
                }
                this.mode = 1;
                this.scale = 4;
                break;
            }
            case 65: {
                this.itemA = new SpriteSheet(171, 153, 84, 100, 54);
                this.mode = 2;
                this.scale = 8;
                this.alpha = -1;
                break;
            }
            case 66: {
                this.alpha = -1;
                this.itemA = new SpriteSheet(226, 13, 11, 3);
                this.scale = MathUtil.randomRange(15, 20);
                break;
            }
            case 68: {
                this.itemA = new SpriteSheet(177, 48, 56, 40, 47);
                this.scale = 8;
                this.mode = 2;
                WorldScene.spawnBullet((short) 59, 0, this.x, this.y - 10, this.direction, this.sheetB);
                break;
            }
            case 69: {
                // Start time for the three-second limit (shortData) that step checks against
                // GameCanvas.lastTime.
                this.timestamp = GameCanvas.lastTime;
                // Needs a target: spawnDrops moves the effect onto it and stores the original
                // point in horizon and originY.
                this.spawnDrops(2);
                this.shortData = 3000;
                break;
            }
            case 70: {
                this.scale = 40;
                // After the drops are spawned, step moves the target to the saved original point
                // at age 30 and ends the effect at age 40.
                this.spawnDrops(5);
                break;
            }
            case 71: {
                this.itemA = new SpriteSheet(190, 30, 30);
                this.scale = 6;
                this.mode = 2;
                break;
            }
            case 72: {
                this.scale = 3;
                this.itemA = new SpriteSheet(191, 60, 17);
                this.mode = 2;
                this.velX = -3;
                if (this.direction == 2) {
                    this.velX = 3;
                    break;
                }
                break;
            }
            case 73: {
                this.zoom = 2;
                // zoom is the number of units the line shrinks per tick, and scale is the number
                // of ticks needed to close the gap. Example: horizon - x of 40 gives 40 / 2 + 1 =
                // 21 ticks.
                this.scale = MathUtil.abs(this.horizon - this.x) / this.zoom + 1;
                break;
            }
            case 74: {
                this.zoom = 2;
                this.scale = MathUtil.abs(this.horizon - this.x) / this.zoom + 1;
                this.alpha = -1;
                break;
            }
            case 75: {
                this.zoom = 5;
                this.itemA = new SpriteSheet(192, 25, 25);
                this.itemB = new SpriteSheet(51, 9, 9);
                this.itemC = new SpriteSheet(52, 5, 5);
                // zoom 5 is the length handed to fitSize; the trail keeps spawning until scale +
                // 10, and step moves the head only after age 10.
                this.fitSize(this.horizon - this.x, this.originY - this.y, null);
                break;
            }
            case 76: {
                this.initDebris();
                break;
            }
            case 77: {
                this.mode = 2;
                this.itemA = new SpriteSheet(85, 34, 34, 28, 28);
                this.scale = 12;
                break;
            }
            case 78: {
                this.zoom = 8;
                this.itemA = new SpriteSheet(192, 25, 25);
                this.itemB = new SpriteSheet(51, 9, 9);
                this.itemC = new SpriteSheet(52, 5, 5);
                this.fitSize(this.horizon - this.x, this.originY - this.y, null);
                break;
            }
            case 79: {
                // The level-up image is loaded once and then shared through
                // PanelRenderer.levelUpImage by every later effect of this type.
                if (PanelRenderer.levelUpImage == null) {
                    PanelRenderer.levelUpImage = new SpriteSheet(SpriteImage.loadScaled("/interface/levelup.png"), 115, 35);
                }
                this.itemA = PanelRenderer.levelUpImage;
                this.velY = -3;
                // Odd variants rise at 2 per tick instead of 3, and variant also selects the frame
                // through spriteId.
                if (this.variant % 2 == 1) {
                    this.velY = -2;
                }
                this.scale = 18;
                this.spriteId = this.variant;
                break;
            }
            case 80: {
                this.itemA = new SpriteSheet(11, 40, 50);
                this.scale = 4;
                this.mode = 2;
                break;
            }
            case 81: {
                this.itemA = new SpriteSheet(106, 28, 28);
                this.scale = 6;
                this.mode = 2;
                break;
            }
            case 82: {
                this.itemA = new SpriteSheet(198, 40, 40);
                this.itemB = new SpriteSheet(85, 34, 34, 28, 28);
                this.scale = 6;
                this.mode = 2;
                break;
            }
            case 83: {
                this.initHoverRing();
                break;
            }
            case 84: {
                this.initSparkleTrail();
                break;
            }
            case 85: {
                this.paletteIndex = this.variant;
                this.width = this.x * 1000;
                this.height = this.y * 1000;
                this.scale = MathUtil.randomRange(4, 6);
                this.zoom = 5;
                this.minSpread = 10;
                this.maxSpread = 20;
                // Same as type 30, but each ray gets a random delay of up to 10 ticks, during
                // which paint shows it as a sprite and not as a line.
                this.spawnShards(this.zoom, this.minSpread, this.maxSpread, 10);
                this.itemA = new SpriteSheet(51, 9, 9);
                this.itemB = new SpriteSheet(52, 5, 5);
                break;
            }
            case 86: {
                this.mode = 2;
                this.scale = 6;
                this.itemA = new SpriteSheet(84, 64, 40);
                break;
            }
            case 87: {
                // Same fixed-point physics as type 6: hundredths with gravity 100 per tick.
                this.zoom = 100;
                this.itemA = new SpriteSheet(80, 30, 15);
                this.mode = 2;
                this.scale = MathUtil.randomRange(6, 12);
                this.x *= 100;
                this.y *= 100;
                this.randomizeMotion();
                break;
            }
            case 88: {
                this.itemA = new SpriteSheet(46, 70, 100, 49, 70);
                // Twenty-one frame indices, one per age, with scale equal to their count. step
                // starts a fall of 3 per tick once frame index 4 is reached.
                this.srcAlpha = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
                this.scale = this.srcAlpha.length;
                // The companion's variant is random, between 20 and 30.
                WorldScene.spawnBullet((short) 17, MathUtil.randomRange(20, 30), this.x, this.y, this.direction, this.sheetB);
                break;
            }
            case 89: {
                this.itemA = new SpriteSheet(34, 62, 64, 45, 46);
                this.scale = 6;
                this.mode = 2;
                break;
            }
            case 90: {
                if (this.variant == 1) {
                    this.itemA = new SpriteSheet(195, 40, 27, 40, 27);
                } else {
                    this.itemA = new SpriteSheet(26, 40, 20);
                }
                this.mode = 2;
                this.scale = 4;
                break;
            }
            case 91: {
                this.scale = 4;
                this.srcAlpha = new int[]{4, 3, 2, 0};
                this.itemA = new SpriteSheet(121, 32, 32);
                break;
            }
            case 92: {
                this.scale = 4;
                this.srcAlpha = new int[]{4, 4, 5, 5};
                this.itemA = new SpriteSheet(85, 34, 34, 28, 28);
                break;
            }
            case 93: {
                this.initSplash();
                break;
            }
            case 95: {
                // Positions here are offsets, not absolute coordinates: paintAt adds the offset it
                // is given. Each particle keeps its starting y in baseY so step can wrap it back
                // after it rises 60.
                for (int count = MathUtil.randomRange(5, 8), i = 0; i < count; ++i) {
                    final Particle particle = new Particle(MathUtil.randomNonZero(20), MathUtil.randomBelow(10));
                    particle.baseY = particle.y;
                    particle.vy = -MathUtil.randomRange(2, 4);
                    this.particles2.add(particle);
                }
                break;
            }
            case 96: {
                this.initHoming();
                break;
            }
            case 97: {
                this.initBeam();
                break;
            }
            case 98: {
                // itemA is drawn as a grid for 12 ages, three ages per frame; step adds a sparkle
                // particle every third age until five ticks before the end.
                this.itemA = new SpriteSheet(92, 64, 126, 45, 89, 1);
                this.itemB = new SpriteSheet(99, 32, 32);
                this.scale = 16;
                break;
            }
            case 99: {
                this.itemA = new SpriteSheet(201, 64, 50, 45, 35);
                this.itemB = new SpriteSheet(202, 40, 92, 30, 69, 1);
                this.itemC = new SpriteSheet(99, 32, 32);
                this.scale = 12;
                break;
            }
            case 100: {
                this.itemA = new SpriteSheet(144, 37, 55);
                // Drawn only through paintAt, which adds a caller-supplied offset; paint has no
                // branch for this type.
                this.mode = 3;
                this.scale = 6;
                break;
            }
            case 101: {
                this.initFlurry();
                break;
            }
            case 102: {
                this.initTarget();
                break;
            }
            case 103: {
                this.initSequence();
                break;
            }
            case 104: {
                this.initPetals();
                break;
            }
            case 105: {
                this.initTimedBurst();
                break;
            }
            case 106: {
                this.scale = 10;
                this.itemA = new SpriteSheet(101, 40, 47);
                break;
            }
            case 107: {
                this.initSparks();
                break;
            }
            case 108: {
                if (GameCanvas.lowGraphics) {
                    // Under low graphics the effect is marked finished but still set up in full,
                    // so a later paint call can still draw it.
                    this.finished = true;
                }
                this.initSparkle2();
                break;
            }
            case 109: {
                if (GameCanvas.lowGraphics) {
                    this.finished = true;
                }
                this.itemA = new SpriteSheet(223, 19, 15);
                this.mode = 2;
                // One pass through the sheet: with mode 2 and, for example, 4 frames, scale is 8,
                // and step ends the effect when age reaches 8.
                this.scale = this.itemA.frameCount * this.mode;
                // Shifted up by one frame height, and left by one frame width when direction is 2,
                // because paint passes 0 in the anchor argument for this type.
                this.y -= this.itemA.frameHeight;
                if (this.direction == 2) {
                    this.x -= this.itemA.frameWidth;
                    break;
                }
                break;
            }
            case 110:
            case 115: {
                if (GameCanvas.lowGraphics) {
                    this.finished = true;
                }
                this.initSparks();
                break;
            }
            case 111: {
                this.scale = 60;
                this.itemA = new SpriteSheet(238, 30, 73);
                this.itemB = new SpriteSheet(67, 3, 25, 1);
                this.itemC = new SpriteSheet(239, 38, 22, 38, 22);
                // Three rising pieces to begin with; step adds three more on every odd age and
                // drops any that rise above -210.
                for (int k = 0; k < 3; ++k) {
                    final Particle particle = new Particle(MathUtil.randomNonZero(20), -5 + MathUtil.randomBelow(10));
                    particle.vy = -MathUtil.randomRange(12, 20);
                    particle.frame = MathUtil.randomBelow(this.itemB.frameCount);
                    this.particles2.add(particle);
                }
                break;
            }
            case 112: {
                this.alpha = -1;
                this.itemA = new SpriteSheet(246, 49, 21, 35, 15, 4);
                this.scale = 40;
                break;
            }
            case 113: {
                this.itemA = new SpriteSheet(252, 62, 64, 40, 41);
                this.itemB = new SpriteSheet(174, 40, 40);
                this.zoom = 12;
                this.scale = 10;
                // Random start angle, 0 to 89, for the four spiral arms that step lays out.
                this.angle = MathUtil.randomBelow(90);
                break;
            }
            case 114: {
                this.velX = 3;
                if (this.direction == 0) {
                    this.velX = -3;
                }
                this.itemA = new SpriteSheet(259, 30, 14);
                this.scale = 4;
                this.mode = 2;
                break;
            }
            case 116: {
                if (this.variant == 1) {
                    this.alpha = -1;
                }
                this.itemA = new SpriteSheet(268, 24, 32);
                this.scale = 20;
                break;
            }
            case 117: {
                this.alpha = -1;
                this.itemA = new SpriteSheet(269, 24, 10);
                // One time in three the other frame is used; paint switches to the fade frames
                // only during the last two ages.
                if (MathUtil.randomBelow(3) == 0) {
                    this.spriteId = 1;
                }
                this.scale = MathUtil.randomRange(16, 30);
                break;
            }
            case 118: {
                this.itemA = new SpriteSheet(144, 37, 55);
                this.mode = 3;
                this.scale = 6;
                break;
            }
            case 119: {
                this.initArc();
                break;
            }
            case 120: {
                // Picks one of two sheet sets for the burst, and paint uses aux as the grid row
                // for the second set.
                this.spriteId = MathUtil.randomBelow(2);
                if (this.spriteId == 0) {
                    this.itemA = new SpriteSheet(108, 38, 38, 32, 32);
                    this.itemB = new SpriteSheet(110, 5, 5);
                    this.itemC = new SpriteSheet(109, 9, 9);
                } else {
                    this.itemA = new SpriteSheet(113, 25, 25);
                    this.itemB = new SpriteSheet(221, 5, 5, 4);
                    this.itemC = new SpriteSheet(220, 9, 9, 4);
                }
                this.scale = 30;
                this.mode = 2;
                for (int i = 0; i < 30; ++i) {
                    final Particle particle = new Particle(this.x + MathUtil.randomNonZero(3),
                            this.y + MathUtil.randomNonZero(3));
                    particle.vx = MathUtil.randomNonZero(6);
                    particle.vy = -7 + MathUtil.randomNonZero(5);
                    particle.tick = MathUtil.randomBelow(4);
                    if (this.spriteId == 1) {
                        particle.aux = MathUtil.randomBelow(9);
                    }
                    particle.frame = MathUtil.randomBelow(3);
                    this.particles2.add(particle);
                }
                break;
            }
            case 121: {
                // Colour per two-age step, filled over the whole screen by paint; after age 9 it
                // shows only on even ages.
                this.srcAlpha = new int[]{-1448732, -659216, -198408, -1, -1};
                this.scale = 16;
                break;
            }
            case 122: {
                this.scale = 10;
                this.mode = 2;
                this.itemA = new SpriteSheet(289, 60, 60, 3);
                break;
            }
            case 123: {
                this.scale = 8;
                this.mode = 2;
                this.itemA = new SpriteSheet(290, 60, 60, 4);
                // Clamped so the grid row stays within the four rows this sheet is assumed to
                // have.
                if (this.variant > 3) {
                    this.variant = 3;
                    break;
                }
                break;
            }
            case 125: {
                // scale equals the sequence length, so age always indexes srcAlpha inside its
                // range while the effect lives.
                this.srcAlpha = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
                this.scale = this.srcAlpha.length;
                this.itemA = new SpriteSheet(294, 57, 57, 3);
                break;
            }
            case 124: {
                this.itemA = new SpriteSheet(246, 49, 21, 4);
                // Index 5 is not a grid frame: paint draws two slices of the image 15 to each side
                // of x instead.
                this.srcAlpha = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
                this.scale = this.srcAlpha.length;
                this.alpha = -1;
                break;
            }
            case 126: {
                this.initHeavyShot();
                break;
            }
            case 127: {
                this.initChain();
                break;
            }
            case 128: {
                this.initBurstShot();
                break;
            }
        }
    }

    /**
     * Fixed-point shot in hundredths with gravity 50 per tick. Example: a velY of -650 reaches 0
     * after 13 ticks, and step then starts phase 1 at the peak.
     */
    private void initHeavyShot() {
        this.itemA = new SpriteSheet(302, 16, 16);
        this.itemB = new SpriteSheet(192, 25, 25);
        this.itemC = new SpriteSheet(303, 49, 25);
        this.scale = 40;
        this.x *= 100;
        this.y *= 100;
        this.velX = MathUtil.randomSigned(100, 300);
        this.velY = -MathUtil.randomRange(600, 700);
        this.zoom = 50;
    }

    /**
     * Same hundredths physics as initHeavyShot, but it flies for 10 to 16 ticks; step then fires a
     * type 92 bullet at the landing point.
     */
    private void initBurstShot() {
        this.itemA = new SpriteSheet(302, 16, 16);
        this.scale = MathUtil.randomRange(10, 16);
        this.x *= 100;
        this.y *= 100;
        this.velX = MathUtil.randomSigned(200, 500);
        this.velY = -MathUtil.randomRange(400, 600);
        this.zoom = 50;
    }

    /**
     * Requires both sheetB and target, neither of which is checked here. variant % 10 selects the
     * projectile frame, and variants of 10 or more make step fire type 128 rather than 126 at the
     * end.
     */
    private void initChain() {
        this.itemA = new SpriteSheet(302, 16, 16);
        this.scale = 40;
        this.zoom = 8;
        // Starts at the source's mid-height plus 6.
        this.y = this.sheetB.posY - this.sheetB.hitHeight / 2 + 6;
        this.spriteId = variant % 10;
        this.sheetB.frame = 33;
        // Faces the target and turns the source the same way, shifting the start 10 towards that
        // side.
        if (this.target.posX < this.sheetB.posX) {
            this.direction = 0;
            this.sheetB.moveDir = 0;
            this.x -= 10;
        } else {
            this.direction = 2;
            this.sheetB.moveDir = 2;
            this.x += 10;
        }
        // The aim point is 10 above the target's feet.
        this.fitSize(this.target.posX - this.x, this.target.posY - 10 - this.y, null);
        // scale must be at least 1 so chainOffsets has at least one entry.
        if (this.scale <= 0) {
            this.scale = 1;
        }
        // vertical lift per frame: rises by 3 until halfway, then falls back
        this.chainOffsets = new int[this.scale];
        this.chainOffsets[0] = 3;
        // Example: scale 6 gives half 3 and offsets 3, 6, 9, 12, 9, 6, a single arc that paint
        // subtracts from y age by age. Values that would drop below 0 are clamped to 0.
        for (int half = this.scale / 2, i = 1; i < this.chainOffsets.length; ++i) {
            if (i <= half) {
                this.chainOffsets[i] = this.chainOffsets[i - 1] + 3;
            } else {
                int off = this.chainOffsets[i - 1] - 3;
                if (off < 0) {
                    off = 0;
                }
                this.chainOffsets[i] = off;
            }
        }
    }

    /**
     * One particle per wave, moving 6 per tick along direction. Each one shows srcAlpha frame by
     * frame over its tick, and step adds another wave every third age until scale.
     */
    private void initArc() {
        this.itemA = new SpriteSheet(274, 22, 74, 3);
        this.mode = 1;
        this.scale = 7;
        if (this.variant == 1) {
            this.srcAlpha = new int[]{3, 4, 4, 4, 3};
            this.scale = 4;
        } else if (this.variant == 2) {
            this.srcAlpha = new int[]{3, 4, 4, 3};
            this.scale = 4;
        } else {
            this.srcAlpha = new int[]{0, 1, 2, 2, 2, 1, 0};
        }
        final Particle particle = new Particle();

        particle.x = this.x;
        particle.y = this.y;
        if (this.direction == 0) {
            particle.vx = -6;
        } else {
            particle.vx = 6;
        }
        // The particle's life equals the sequence length, so step removes it just as it runs out
        // of frames.
        particle.life = this.srcAlpha.length;
        this.particles2.add(particle);
    }

    /**
     * Draws the effect for its type. Every branch draws from age, mode, particles and sheets set
     * up by configure and step. Any exception is caught and printed, and only that frame of this
     * effect goes undrawn.
     */
    @Override
    public final void paint(final Graphics2 g) {
        try {
            switch (this.effectType) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 8:
                case 10:
                case 12:
                case 18:
                case 24:
                case 28:
                case 34:
                case 36:
                case 41:
                case 42:
                case 53:
                case 55:
                case 57:
                case 61:
                case 71:
                case 77:
                case 80:
                case 81:
                case 86:
                case 89:
                case 90:
                case 114:
                case 118: {
                    // Plain looping animation: frame = age / mode mod frameCount. Example: mode 2,
                    // age 5 and 3 frames give 2 mod 3 = 2.
                    this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y, this.direction, 3, g);
                    break;
                }
                case 2: {
                    // The opening frames 0 and 1 are shown only during the first four ages, above
                    // itemB.
                    if (this.age < 4) {
                        this.itemA.draw(this.age / 2, this.x, this.y - 5, 0, 3, g);
                    }
                    this.itemB.draw(this.age, this.x, this.y, 0, 33, g);
                    break;
                }
                case 6: {
                    // The row comes from layer and the column cycles with age. Positions are
                    // divided by 100 because this type moves in hundredths.
                    this.itemA.drawGrid(this.layer * this.itemA.rowFrames + this.age / this.mode % this.itemA.rowFrames,
                            this.x / 100, this.y / 100, this.direction, 3, g);
                    if (this.itemB != null) {
                        // A random overlay frame on each paint makes the overlay flicker.
                        this.itemB.draw(MathUtil.randomBelow(this.itemB.frameCount), this.x / 100, this.y / 100, this.direction, 3, g);
                        break;
                    }
                    break;
                }
                case 7: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Bolt bolt = (Bolt) this.particles2.get(i);
                        // Each bolt stores in kind the sheet frame chosen from its angle when step
                        // created it.
                        this.drawFrame(g, this.itemA, bolt.kind, bolt.x, bolt.y);
                    }
                    break;
                }
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68: {
                    this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y, this.direction, 33, g);
                    break;
                }
                case 11: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // Each particle carries its own sheet, chosen by type 11 setup or by step
                        // at age 2.
                        p.sheet.draw(p.tick / this.mode % p.sheet.frameCount, p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 13: {
                    // The trail is drawn only for variants that loaded itemB; the head disappears
                    // once age passes scale.
                    if (this.itemB != null) {
                        for (int i = 0; i < this.particles2.size(); ++i) {
                            final Particle p = (Particle) this.particles2.get(i);
                            this.itemB.draw(p.tick % this.itemB.frameCount, p.x, p.y, this.direction, 3, g);
                        }
                    }
                    if (this.age <= this.scale) {
                        this.itemA.draw((this.age / this.mode + this.frameOffset) % this.itemA.frameCount, this.x, this.y, this.direction, 3, g);
                        if (this.itemC != null) {
                            this.itemC.draw(this.age % this.itemC.frameCount, this.x, this.y, this.direction, 3, g);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 14: {
                    if (this.age < 4) {
                        // With mode 2 the first four ages show frames 0 and 1.
                        this.itemA.draw(this.age / this.mode, this.x, this.y, 0, 33, g);
                        break;
                    }
                    break;
                }
                case 16: {
                    this.itemA.drawGrid(this.layer * this.itemA.rowFrames + MathUtil.abs(this.variant), this.x, this.y,
                            this.direction, 3, g);
                    break;
                }
                case 17: {
                    // Rises through frames 0, 1 and 2, holds 2 until scale, then steps back one
                    // frame every three ages.
                    int pi = this.age;
                    if (this.age >= this.scale) {
                        pi = 2 - (this.age - this.scale) / 3;
                    } else if (pi > 2) {
                        pi = 2;
                    }
                    this.itemA.draw(pi, this.x, this.y, 0, 3, g);
                    break;
                }
                case 19: {
                    // The first sheet plays only during the first six ages; the second starts from
                    // age 2.
                    if (this.age < 6) {
                        this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y, this.direction, 3, g);
                    }
                    if (this.age > 1) {
                        this.itemB.draw((this.age - 2 / this.mode) % this.itemB.frameCount, this.x, this.y, this.direction, 3, g);
                        break;
                    }
                    break;
                }
                case 20: {
                    // frameOffset goes in the direction slot, so each instance keeps its random
                    // transform for its whole life.
                    this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y, this.frameOffset, 3, g);
                    break;
                }
                case 21: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.frame, p.x, p.y, 0, 3, g);
                    }
                    if (this.age < 6) {
                        this.itemB.draw(this.age / this.mode % this.itemB.frameCount, this.x, this.y, this.direction, 3, g);
                        break;
                    }
                    break;
                }
                case 22: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // Each trail particle animates from its own tick.
                        this.itemB.draw(p.tick / this.mode % this.itemB.frameCount, p.x, p.y, this.direction, 3, g);
                    }
                    // The head disappears once stop() clears looping, leaving only the fading
                    // trail.
                    if (this.looping) {
                        this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y, this.direction, 3, g);
                        break;
                    }
                    break;
                }
                case 23: {
                    // The opening flash stays at the start point in width and height during the
                    // first six ages.
                    if (this.age < 6) {
                        this.itemC.draw((this.age / this.mode + this.frameOffset) % this.itemC.frameCount, this.width, this.height,
                                this.direction, 3, g);
                    }
                    if (this.age <= this.scale) {
                        this.itemA.draw((this.age / this.mode + this.frameOffset) % this.itemA.frameCount, this.x, this.y,
                                this.direction, 3, g);
                    }
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemB.draw(p.tick / this.mode % this.itemB.frameCount, p.x, p.y, this.direction, 3, g);
                    }
                    break;
                }
                case 25: {
                    this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y, this.direction, 3, g);
                    // Variants 0 and 4 draw only the main sprite.
                    if (this.variant != 1 && this.variant != 2 && this.variant != 3) {
                        break;
                    }
                    if (this.age < 4) {
                        // The flash is drawn at the point in width set by configure, during the
                        // first four ages.
                        this.itemB.draw(this.age % this.itemB.frameCount, this.width, this.y, this.direction, 3, g);
                    }
                    if (this.variant == 2) {
                        for (int i = 0; i < this.particles2.size(); ++i) {
                            final Particle p = (Particle) this.particles2.get(i);
                            this.itemC.draw(p.tick % this.itemC.frameCount, p.x, p.y, this.direction, 3, g);
                        }
                        break;
                    }
                    break;
                }
                case 26: {
                    // Each age draws its own srcAlpha frame plus the previous age's frame
                    // mirrored. Example: at age 2, frame srcAlpha[2] is drawn facing one way and
                    // srcAlpha[1] the other way.
                    if (this.age < this.srcAlpha.length) {
                        this.itemA.draw(this.srcAlpha[this.age], this.x, this.y, this.direction, 33, g);
                    }
                    if (this.age > 0 && this.age < this.srcAlpha.length + 1) {
                        this.itemA.draw(this.srcAlpha[this.age - 1], this.x, this.y,
                                (this.direction == 0) ? 2 : 0, 33, g);
                        break;
                    }
                    break;
                }
                case 27: {
                    if (this.age <= this.scale) {
                        // Advances one frame every two ages but never past variant, so variant 0
                        // stays on frame 0.
                        int frame = this.age / 2;
                        if (frame > this.variant) {
                            frame = this.variant;
                        }
                        this.itemA.draw(frame, this.x, this.y, this.direction, 3, g);
                    }
                    if (this.variant == 2) {
                        for (int i = 0; i < this.particles2.size(); ++i) {
                            final Particle p = (Particle) this.particles2.get(i);
                            this.itemB.draw(p.tick % this.itemB.frameCount, p.x, p.y, this.direction, 3, g);
                        }
                        break;
                    }
                    break;
                }
                case 29: {
                    // The opening frames 0 and 1 at the start point, during ages 0 to 3.
                    if (this.age >= 0 && this.age < 4) {
                        this.itemA.draw(this.age / 2, this.width, this.height, this.direction, 3, g);
                    }
                    if (this.age < this.scale && this.age > 1) {
                        this.itemB.draw(0, this.x, this.y, this.direction, 3, g);
                    }
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemC.draw(p.tick % this.itemC.frameCount, p.x, p.y, this.direction, 3, g);
                    }
                    break;
                }
                case 30: {
                    // Rays are stored in thousandths and drawn as lines. Entries come in pairs, so
                    // i / 2 picks the pair's colour and any index past the colour array falls back
                    // to colour 0.
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final MovingRect r = (MovingRect) this.particles2.get(i);
                        if (r != null) {
                            int color = 0;
                            if (i / 2 < this.colors.length) {
                                color = this.colors[i / 2];
                            }
                            g.setColor(color);
                            g.drawLine(r.x1 / 1000,
                                    r.y1 / 1000,
                                    r.x2 / 1000,
                                    r.y2 / 1000);
                            // Solid rays get a second line one pixel to the side to look thicker.
                            if (r.solid) {
                                g.drawLine(r.x1 / 1000 + 1,
                                        r.y1 / 1000,
                                        r.x2 / 1000 + 1,
                                        r.y2 / 1000);
                            }
                        }
                    }
                    break;
                }
                case 31: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // kind 1 is the main column, animating every second tick; kind 0 are
                        // sparks whose frame starts from a random offset.
                        if (p.kind == 1) {
                            this.itemA.drawGrid(p.tick / 2 % this.itemA.frameCount,
                                    p.x, p.y, 0, 33, g);
                        } else if (p.kind == 0) {
                            this.itemB.drawGrid((p.frame + p.tick / 2) % this.itemB.frameCount,
                                    p.x, p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 32: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        if (p.kind == 1) {
                            // Plays the column frames in reverse. Example: with 4 frames, tick 2
                            // gives (4 - 1) mod 4 = 3, and tick 0 gives frame 0.
                            this.itemA.drawGrid(
                                    (this.itemA.frameCount - p.tick / 2 % this.itemA.frameCount) % this.itemA.frameCount,
                                    p.x, p.y, 0, 33, g);
                        } else if (p.kind == 0) {
                            this.itemB.drawGrid((p.frame + p.tick / 2) % this.itemB.frameCount,
                                    p.x, p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 35: {
                    this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y, this.direction, 3, g);
                    break;
                }
                case 37: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemC.draw(p.tick % this.itemC.frameCount, p.x, p.y, this.direction, 3, g);
                    }
                    // Opening frames 0 to 2 at the start point during the first six ages; the body
                    // frame is capped at 2.
                    if (this.age >= 0 && this.age < 6) {
                        this.itemA.draw(this.age / 2, this.width, this.height, this.direction, 3, g);
                    }
                    if (this.age < this.scale && this.age > 1) {
                        int a = this.age / 2;
                        if (a > 2) {
                            a = 2;
                        }
                        this.itemB.draw(a, this.x, this.y, this.direction, 3, g);
                        break;
                    }
                    break;
                }
                case 38: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.tick % this.itemA.frameCount, p.x, p.y, this.direction, 3, g);
                    }
                    break;
                }
                case 39: {
                    int pi = this.age;
                    // After the first three ages the frame alternates at random between 2 and 3.
                    if (pi > 2) {
                        pi = 2 + MathUtil.randomBelow(2);
                    }
                    this.itemA.draw(pi, this.x, this.y, this.direction, 3, g);
                    break;
                }
                case 40: {
                    // The flash and the falling column show only on even ages. The column drops 14
                    // for every age, and variant 1 draws it twice, 12 to either side.
                    if (this.age % 2 == 0) {
                        this.itemB.draw(0, this.x, this.y + 12, this.direction, 3, g);
                    }
                    this.itemA.draw(3, this.x, this.y, this.direction, 3, g);
                    if (this.age % 2 == 0) {
                        if (this.variant == 1) {
                            this.itemD.draw(0, this.x - 12, this.y + 12 + this.age * 14, this.direction, 33, g);
                            this.itemC.draw(0, this.x + 12, this.y + 12 + this.age * 14, this.direction, 33, g);
                            break;
                        }
                        this.itemC.draw(0, this.x, this.y + 12 + this.age * 14, this.direction, 33, g);
                        break;
                    }
                    break;
                }
                case 46: {
                    // The main sprite blinks during ages 0 to 5 and stays on from age 6; the
                    // impact plays frames 0 and 1 over ages 2 to 7.
                    if (this.age % 3 <= 1 || this.age >= 6) {
                        this.itemA.draw(0, this.x, this.y, this.direction, 33, g);
                    }
                    if (this.age >= 2 && this.age <= 7) {
                        this.itemB.draw((this.age - 2) / 3, this.x, this.y + 5, this.direction, 33, g);
                        break;
                    }
                    break;
                }
                case 47: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.tick / this.mode % this.itemA.frameCount, p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 48:
                case 50: {
                    // The opening frames 0 to 4, two ages each, then only the particles.
                    if (this.age < 10) {
                        this.itemA.draw(this.age / 2, this.x, this.y, this.direction, 3, g);
                    }
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        if (p.frame < 2) {
                            this.itemB.draw(p.tick / 2 % this.itemB.frameCount, p.x, p.y, 0, 3, g);
                        } else {
                            this.itemC.draw(p.tick / 2 % this.itemB.frameCount, p.x, p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 49: {
                    this.drawFrame(g, this.itemA, this.spriteId, this.x, this.y);
                    break;
                }
                case 51: {
                    if (this.age < this.scale) {
                        this.itemB.draw(this.age % this.itemB.frameCount, this.x, this.y, this.direction, 3, g);
                        if (this.itemA != null) {
                            this.itemA.draw(MathUtil.randomBelow(this.itemA.frameCount), this.x, this.y, this.direction, 3, g);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 54: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        Particle p = (Particle) this.particles2.get(i);
                        // Variants 1 and 3 hold frame 3. Variants 4 to 7 cycle within the grid row
                        // in spriteId, variant 8 alternates rows 2 and 3 by particle index, and
                        // the rest cycle through the whole sheet.
                        if (this.variant != 1 && this.variant != 3) {
                            if (this.variant >= 4 && this.variant <= 7) {
                                this.itemA.drawGrid(this.spriteId * this.itemA.rowFrames + p.tick % this.itemA.rowFrames, p.x, p.y, this.direction, 3, g);
                            } else if (this.variant == 8) {
                                this.itemA.drawGrid((2 + i % 2) * this.itemA.rowFrames + p.tick % this.itemA.rowFrames, p.x, p.y, this.direction, 3, g);
                            } else {
                                this.itemA.draw(p.tick % this.itemA.frameCount, p.x, p.y, this.direction, 3, g);
                            }
                        } else {
                            this.itemA.draw(3, p.x, p.y, this.direction, 3, g);
                        }
                    }
                    // particles3 holds the ring points that later burst; they are drawn only when
                    // itemB was loaded.
                    if (this.itemB != null) {
                        for (int i = 0; i < this.particles3.size(); ++i) {
                            final Particle p = (Particle) this.particles3.get(i);
                            this.itemB.draw(p.tick / 2 % this.itemB.frameCount, p.x, p.y, this.direction, 33, g);
                        }
                        break;
                    }
                    break;
                }
                case 56: {
                    // The first three frames play at horizon and originY, the point taken from the
                    // target. From age 3 the frames run backwards at x and y, where step has just
                    // moved the target.
                    if (this.age < 3) {
                        this.itemA.draw(this.age, this.horizon, this.originY, this.direction, 33, g);
                        break;
                    }
                    this.itemA.draw(5 - this.age, this.x, this.y, this.direction, 33, g);
                    break;
                }
                case 59:
                case 107: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.frame, p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 60: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.frame, p.x, p.y, 0, 3, g);
                    }
                    if (this.variant == 2) {
                        // Variant 2 plays its burst once through; the other variants show it for
                        // six ages only.
                        if (this.age < this.itemB.frameCount) {
                            this.itemB.draw(this.age / this.mode % this.itemB.frameCount, this.x, this.y, this.direction, 3, g);
                            break;
                        }
                        break;
                    } else {
                        if (this.age < 6) {
                            this.itemB.draw(this.age / this.mode % this.itemB.frameCount, this.x, this.y, this.direction, 3, g);
                        }
                        break;
                    }
                }
                case 62: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        int pi = p.frame;
                        // During the last four ages every piece switches to the fade frames three
                        // columns further on.
                        if (this.age > this.scale - 4) {
                            pi += 3;
                        }
                        this.itemA.draw(pi, p.x, p.y, this.direction, 3, g);
                    }
                    break;
                }
                case 63: {
                    this.drawDecor(g);
                    break;
                }
                case 64: {
                    // Drawn twice with transforms 0 and 2, giving a mirrored copy.
                    this.itemA.draw(this.age / this.mode, this.x, this.y, 0, 3, g);
                    this.itemA.draw(this.age / this.mode, this.x, this.y, 2, 3, g);
                    break;
                }
                case 66: {
                    // Frame 1 for the first two ages, 0 in between, then 0 to 2 over the last
                    // ages. Example: with scale 18, age 15 gives 2 - 3 / 2 = 1 and age 17 gives 2.
                    int pi2 = 0;
                    if (this.age < 2) {
                        pi2 = 1;
                    } else if (this.age > this.scale - 4) {
                        pi2 = 2 - (this.scale - this.age) / 2;
                    }
                    this.itemA.drawGrid(this.variant * 3 + pi2, this.x, this.y, this.direction, 3, g);
                    break;
                }
                case 69:
                case 70: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // Drops are drawn at the target's position, with the particle's y as a
                        // vertical offset, so the target must exist.
                        this.itemA.draw(p.frame, this.target.posX, this.target.posY + p.y,
                                this.direction, 33, g);
                    }
                    break;
                }
                case 72: {
                    this.itemA.draw(MathUtil.abs(this.variant), this.x, this.y, this.direction, 3, g);
                    break;
                }
                case 73: {
                    // Two plain lines that differ only in colour; step shrinks them from one end
                    // each tick.
                    g.setColor(0);
                    g.drawLine(this.x, this.y, this.horizon, this.originY);
                    break;
                }
                case 74: {
                    g.setColor(-1);
                    g.drawLine(this.x, this.y, this.horizon, this.originY);
                    break;
                }
                case 75:
                case 78: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        if (p.frame == 0) {
                            this.itemB.draw(p.tick % this.itemB.frameCount, p.x, p.y, 0, 3, g);
                        } else {
                            this.itemC.draw(p.tick % this.itemC.frameCount, p.x, p.y, 0, 3, g);
                        }
                    }
                    // The head blinks between frames 0 and 1 until the trail stops spawning at
                    // scale + 10.
                    if (this.age < this.scale + 10) {
                        this.itemA.draw(this.age / 2 % 2, this.x, this.y, 0, 3, g);
                        break;
                    }
                    break;
                }
                case 76: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        if (p.frame == 0) {
                            this.itemA.draw(p.tick % this.itemA.frameCount, p.x, p.y, 0, 3, g);
                        } else {
                            this.itemB.draw(p.tick % this.itemB.frameCount, p.x, p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 79: {
                    // Blinks on even ages for the first six ages, then stays on.
                    if (this.age > 6 || this.age % 2 == 0) {
                        this.itemA.draw(this.spriteId, this.x, this.y, 0, 3, g);
                        break;
                    }
                    break;
                }
                case 82: {
                    // The base animation starts three frames in; the opening flash plays only
                    // during the first four ages.
                    this.itemB.draw((this.age / this.mode + 3) % this.itemB.frameCount, this.x, this.y, this.direction,
                            33, g);
                    if (this.age < 4) {
                        this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y,
                                this.direction, 33, g);
                        break;
                    }
                    break;
                }
                case 83: {
                    // The ring flash plays over ages 0 to 5 at the target's mid-height, and the
                    // drops bounce at its feet.
                    if (this.age < 6) {
                        this.itemB.draw(this.age, this.target.posX, this.target.posY - this.target.hitHeight / 2,
                                this.direction, 3, g);
                    }
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.frame, this.target.posX, this.target.posY + p.y,
                                this.direction, 33, g);
                    }
                    break;
                }
                case 84: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // Each particle's kind is passed as the transform, so pieces face
                        // different ways.
                        this.itemA.draw(p.frame, p.x, p.y, p.kind, 3, g);
                    }
                    break;
                }
                case 85: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final MovingRect p = (MovingRect) this.particles2.get(i);
                        if (p != null) {
                            // A delayed ray shows as a sprite: itemA while its ticks are below 4,
                            // itemB below 8, and a coloured line after that.
                            if (p.ticks < 4) {
                                this.itemA.draw(p.steps % this.itemA.frameCount, p.x1 / 1000, p.y1 / 1000, 0, 3, g);
                            } else if (p.ticks < 8) {
                                this.itemB.draw(p.steps % this.itemB.frameCount, p.x1 / 1000, p.y1 / 1000, 0, 3, g);
                            } else {
                                int color = 0;
                                if (i / 2 < this.colors.length) {
                                    color = this.colors[i / 2];
                                }
                                g.setColor(color);
                                g.drawLine(p.x1 / 1000, p.y1 / 1000, p.x2 / 1000, p.y2 / 1000);
                                if (p.solid) {
                                    g.drawLine(p.x1 / 1000 + 1, p.y1 / 1000, p.x2 / 1000 + 1, p.y2 / 1000);
                                }
                            }
                        }
                    }
                    break;
                }
                case 87: {
                    // Uses the third column of the variant's group of three frames, at the
                    // hundredths position divided back down.
                    this.itemA.draw(this.variant * 3 + 2, this.x / 100, this.y / 100, this.direction, 3, g);
                    break;
                }
                case 88: {
                    // Copies the frame column srcAlpha[age] straight from the sheet's image,
                    // skipping when the image is not loaded.
                    if (this.age < this.srcAlpha.length && this.itemA.getImage() != null) {
                        g.drawRegion(this.itemA.getImage(),
                                this.srcAlpha[this.age] * this.itemA.frameWidth, 0,
                                this.itemA.frameWidth, this.itemA.frameHeight,
                                0, this.x, this.y,
                                33);
                        break;
                    }
                    break;
                }
                case 91:
                case 92: {
                    if (this.age < this.srcAlpha.length) {
                        this.itemA.draw(this.srcAlpha[this.age], this.x, this.y, this.direction, 3, g);
                        break;
                    }
                    break;
                }
                case 93: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.frame, p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 96: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Bolt bolt = (Bolt) this.particles2.get(i);
                        // Every bolt shares one frame cycle based on the effect's age.
                        this.itemA.draw(this.age / 3 % 3, bolt.x, bolt.y, 0, 3, g);
                    }
                    break;
                }
                case 97: {
                    // Odd ages draw itemB and even ages draw itemA, so the two sprites alternate.
                    if (this.age % 2 == 1) {
                        this.itemB.draw(0, this.x, this.y, this.direction, 33, g);
                        break;
                    }
                    this.itemA.draw(0, this.x, this.y, this.direction, 33, g);
                    break;
                }
                case 98: {
                    if (this.age < 12) {
                        // The opening grid plays four frames, three ages each, then only the
                        // sparkles remain.
                        this.itemA.drawGrid(this.age / 3, this.x, this.y, 0, 33, g);
                    }
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemB.draw(p.tick % 5, p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 99: {
                    if (this.age < 8) {
                        this.itemB.drawGrid(this.age / 2, this.x, this.y, 0, 33, g);
                        this.itemA.draw(this.age / 2, this.x, this.y, 0, 33, g);
                    }
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemC.draw(p.tick % 5, p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 101: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // Particle positions are offsets from the target, so they are drawn only
                        // while there is a target.
                        if (this.target != null) {
                            this.itemA.draw(p.tick, this.target.posX + p.x,
                                    this.target.posY + p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 102: {
                    // Three stages: itemA over ages 0 to 9, an itemB loop of frames 0 to 2 until
                    // age 25, then frames 3 and 4 alternating.
                    if (this.age < 10) {
                        this.itemA.draw(this.age / 2 % this.itemA.frameCount, this.x, this.y, 0, 3, g);
                        break;
                    }
                    if (this.age < 26) {
                        this.itemB.draw(this.age / 2 % 3, this.x, this.y, 0, 3, g);
                        break;
                    }
                    this.itemB.draw(3 + this.age / 2 % 2, this.x, this.y, 0, 3, g);
                    break;
                }
                case 103: {
                    if (this.age < this.srcAlpha.length && this.age >= 0) {
                        this.itemA.draw(this.srcAlpha[this.age], this.x, this.y, this.direction, 33, g);
                        break;
                    }
                    break;
                }
                case 104: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // The particle x is relative to the camera, because initTimedBurst and
                        // initPetals place these effects from the screen width.
                        this.itemA.draw(p.tick, Camera.instance.x + p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 105: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.frame, Camera.instance.x + p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 106: {
                    this.itemA.draw(this.age / 2 % this.itemA.frameCount, this.x, this.y, 0, 33, g);
                    break;
                }
                case 108: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        if (p.kind == 0) {
                            // Each variant uses its own block of four grid frames; kind 0
                            // particles come from itemB and the others from itemA.
                            this.itemB.drawGrid(p.frame + (this.variant << 2), p.x, p.y, 0, 3, g);
                        } else {
                            this.itemA.drawGrid(p.frame + (this.variant << 2), p.x, p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 109: {
                    this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x, this.y, this.direction, 0, g);
                    break;
                }
                case 110: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        if (p.phase == 1) {
                            // Particles that entered phase 1 in updateSpawner3 switch to itemB,
                            // whose variants take three frames each; the rest use four frames per
                            // variant from itemA.
                            this.itemB.drawGrid(this.variant * 3 + p.frame, p.x, p.y, 0, 3, g);
                        } else {
                            this.itemA.drawGrid((this.variant << 2) + p.frame, p.x, p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 111: {
                    for (int i = 0; i < 5; ++i) {
                        // A column of five segments stacked upwards, each flipped at random on
                        // every paint.
                        this.itemA.draw(0, this.x, this.y - i * this.itemA.frameHeight + 5, MathUtil.randomBelow(2) << 1, 33, g);
                    }
                    this.itemC.draw(this.age / 2 % this.itemC.frameCount, this.x, this.y + 9, 0, 33, g);
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemB.drawGrid(p.frame, this.x + p.x, this.y + p.y, this.direction, 33, g);
                    }
                    break;
                }
                case 112: {
                    this.itemA.drawGrid((this.variant << 2) + this.spriteId, this.x, this.y, this.direction, 3, g);
                    break;
                }
                case 113: {
                    // Walks the list backwards, so the newest sparks are drawn first. Positions
                    // are in thousandths.
                    for (int i = this.particles2.size() - 1; i >= 0; --i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemB.draw(p.tick / 2 % this.itemB.frameCount, p.x / 1000, p.y / 1000, 0, 33, g);
                    }
                    // The main grid plays once, three ages per frame, and then stops.
                    if (this.age / 3 < this.itemA.frameCount) {
                        this.itemA.drawGrid(this.age / 3, this.x, this.y, this.direction, 33, g);
                        break;
                    }
                    break;
                }
                case 115: {
                    this.itemB.draw(0, this.x, this.y, 0, 33, g);
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.frame, p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 116: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        this.itemA.draw(p.tick % this.itemA.frameCount, p.x, p.y, 0, 3, g);
                    }
                    break;
                }
                case 117: {
                    // Frame 0 for most of the life; only during the last two ages does it step
                    // through frames 2 and 1.
                    if (this.age <= this.scale - 2 || this.age > this.scale) {
                        this.itemA.draw(0, this.x, this.y, 0, 3, g);
                        break;
                    }
                    this.itemA.draw(this.scale - this.age, this.x, this.y, 0, 3, g);
                    break;
                }
                case 119: {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // Each wave shows its srcAlpha frame for its own tick and stops drawing
                        // once the sequence runs out.
                        if (p.tick < this.srcAlpha.length) {
                            this.itemA.drawGrid(this.srcAlpha[p.tick], p.x, p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 120: {
                    if (this.age < 10) {
                        this.itemA.draw(this.age / 2, this.x, this.y, this.direction, 3, g);
                    }
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Particle p = (Particle) this.particles2.get(i);
                        // Like types 48 and 50, frame values below 2 use itemB and the rest use
                        // itemC; aux selects the grid row.
                        if (p.frame < 2) {
                            this.itemB.drawGrid(
                                    p.aux * this.itemB.rowFrames + p.tick / 2 % this.itemB.rowFrames,
                                    p.x, p.y, 0, 3, g);
                        } else {
                            this.itemC.drawGrid(
                                    p.aux * this.itemC.rowFrames + p.tick / 2 % this.itemC.rowFrames,
                                    p.x, p.y, 0, 3, g);
                        }
                    }
                    break;
                }
                case 121: {
                    // The colour index advances every two ages and stops at the last entry.
                    this.spriteId = this.age / 2;
                    if (this.spriteId >= this.srcAlpha.length) {
                        this.spriteId = this.srcAlpha.length - 1;
                    }
                    // A solid flash over the whole screen from the camera origin; after age 9 it
                    // blinks on even ages.
                    if (this.age < 10 || this.age % 2 == 0) {
                        g.setColor(this.srcAlpha[this.spriteId]);
                        g.fillRect(Camera.instance.x, Camera.instance.y, GameConfig.screenWidth, GameConfig.screenHeight);
                        break;
                    }
                    break;
                }
                case 122: {
                    this.itemA.drawGrid(this.age / this.mode, this.x, this.y, this.direction, 3, g);
                    break;
                }
                case 123: {
                    // Each variant is a grid row; the column advances with age / mode.
                    this.itemA.drawGrid(this.variant * this.itemA.rowFrames + this.age / this.mode, this.x, this.y,
                            this.direction, 3, g);
                    break;
                }
                case 124: {
                    // Index 5 means the image is drawn as two slices placed 15 to either side of x
                    // instead of a grid frame.
                    if (this.srcAlpha[this.age] == 5) {
                        if (this.itemA.getImage() != null) {
                            g.drawRegion(this.itemA.getImage(), 0, 0, 30, 21, 0, this.x - 15, this.y, 3);
                            g.drawRegion(this.itemA.getImage(), 19, 0, 30, 21, 0, this.x + 15, this.y, 3);
                            break;
                        }
                        break;
                    } else {
                        this.itemA.drawGrid(this.srcAlpha[this.age], this.x, this.y, 0, 3, g);
                        break;
                    }
                }
                case 125: {
                    int pi = this.x;
                    // Jitters horizontally during ages 0 to 2 and 11 to 13.
                    if (this.age < 3 || (this.age > 10 && this.age < 14)) {
                        pi += MathUtil.randomNonZero(3);
                    }
                    this.itemA.drawGrid(this.srcAlpha[this.age], pi, this.y, 0, 33, g);
                    break;
                }
                case 126: {
                    // Phases 0 and 3 show the variant's first frame and phases 1 and 2 its second;
                    // bolts of kind 0 use itemB and kind 1 use itemC.
                    if (this.phase == 0 || this.phase == 3) {
                        this.itemA.draw(this.variant << 1, this.x / 100, this.y / 100, this.direction, 3, g);
                    } else {
                        this.itemA.draw((this.variant << 1) + 1, this.x / 100, this.y / 100, this.direction, 3, g);
                    }
                    if (this.spriteId == 1) {
                        this.itemB.draw(this.spriteId / 2 % this.itemB.frameCount, this.width, this.height, this.direction, 3, g);
                    }
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Bolt bolt = (Bolt) this.particles2.get(i);
                        if (bolt.kind == 0) {
                            this.itemB.draw(bolt.tick / 2 % this.itemB.frameCount, bolt.x, bolt.y, this.direction, 3, g);
                        }
                        if (bolt.kind == 1) {
                            this.itemC.draw(0, bolt.x, bolt.y, this.direction, 3, g);
                        }
                    }
                    break;
                }
                case 127: {
                    int pi = this.y;
                    // The lift applies only while age indexes chainOffsets; past that the sprite
                    // sits at y.
                    if (this.age < this.chainOffsets.length) {
                        pi -= this.chainOffsets[this.age];
                    }
                    this.itemA.drawGrid(this.spriteId << 1, this.x, pi, 0, 3, g);
                    break;
                }
                case 128: {
                    this.itemA.draw(this.variant << 1, this.x / 100, this.y / 100, this.direction, 3, g);
                    break;
                }
            }
        } catch (Exception ex) {
            new StringBuffer("loi End typeeff=").append(this.effectType).toString();
            ex.printStackTrace();
        }
    }

    /**
     * Grid frame for type 63: the row is spriteId and the column is 1 at the start, 0 in the
     * middle and 0 to 2 over the last ages, like type 66.
     */
    private void drawDecor(final Graphics2 g) {
        int pi = 0;
        if (this.age < 2) {
            pi = 1;
        } else if (this.age > this.scale - 4) {
            pi = 2 - (this.scale - this.age) / 2;
        }
        this.itemA.drawGrid(this.spriteId * 3 + pi, this.x, this.y, this.direction, 3, g);
    }

    /**
     * Draws the two types that depend on an external offset; every other type draws nothing here.
     */
    @Override
    public final void paintAt(final Graphics2 g, final int offsetX, final int offsetY) {
        switch (this.effectType) {
            case 95: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    // Each particle is a one-pixel-wide bar whose height is its kind.
                    g.setColor(-1767416);
                    g.fillRect(p.x + offsetX, p.y + offsetY, 1, p.kind);
                }
                break;
            }
            case 100: {
                this.itemA.draw(this.age / this.mode % this.itemA.frameCount, this.x + offsetX, this.y + offsetY, this.direction, 3, g);
                break;
            }
        }
    }

    /**
     * Advances the effect one tick. age rises before the switch, so the first call after setup
     * sees age 1. Each case then moves and ages its particles, spawns follow-up effects and calls
     * onStart once its end condition holds.
     */
    public final void step() {
        ++this.age;
        switch (this.effectType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 12:
            case 19:
            case 20:
            case 26:
            case 34:
            case 42:
            case 45:
            case 46:
            case 52:
            case 53:
            case 57:
            case 58:
            case 61:
            case 63:
            case 64:
            case 65:
            case 66:
            case 68:
            case 71:
            case 77:
            case 80:
            case 81:
            case 82:
            case 86:
            case 89:
            case 90:
            case 91:
            case 92:
            case 100:
            case 109:
            case 118:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125: {
                // Ends on the step that raises age to scale. Example: with scale 6, the sixth call
                // finishes it.
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 6:
            case 87:
            case 128: {
                // Hundredths physics: velocity is added to position and zoom is added to velY as
                // gravity on every tick.
                this.x += this.velX;
                this.y += this.velY;
                this.velY += this.zoom;
                if (this.age >= this.scale) {
                    // Type 128 fires a type 92 bullet at its landing point, converted back to
                    // whole units.
                    if (this.effectType == 128) {
                        WorldScene.spawnBullet((short) 92, 0, this.x / 100, this.y / 100, this.direction, this.sheetB);
                    }
                    this.onStart();
                    return;
                }
                break;
            }
            case 7: {
                // Steps each bolt. A finished bolt is removed and spawns a type 1 effect at its
                // end point, and the index steps back because removal shifts the list.
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Bolt bolt = (Bolt) this.particles2.get(i);
                    bolt.step();
                    if (bolt.tick >= bolt.life) {
                        this.particles2.remove(bolt);
                        LoginScreen.addEffect((short) 1, 0, bolt.endX, bolt.endY, this.direction, this.sheetB);
                        --i;
                    }
                }
                // Four bolts at ages 10, 13, 16 and 19, each aimed 140 ahead of sheetA on the side
                // it is moving to.
                if (this.age == 10 || this.age == 13 || this.age == 16 || this.age == 19) {
                    this.horizon = this.x + ((this.sheetA.moveDir == 0) ? -140 : 140);
                    this.originY = this.y;
                    this.updateDirection();
                    final int dxTarget = this.horizon - this.x;
                    final int dyTarget = this.originY - this.y;
                    final int angle = MathUtil.atan2(dxTarget, dyTarget);
                    final Bolt bolt = this.fitSize(dxTarget, dyTarget, new Bolt());
                    bolt.kind = this.frameForAngle(angle);
                    this.particles2.add(bolt);
                    LoginScreen.addEffect((short) 3, 0, this.x, this.y, this.direction, this.sheetB);
                }
                // Ends only after scale and after every bolt has finished.
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 11: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    ++p.tick;
                    // Particles are removed once tick reaches life, which is 6 for both.
                    if (p.tick >= p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                // At age 2 the second sheet, variant + 1, joins the first, so the two images
                // overlap briefly.
                if (this.age == 2) {
                    final Particle p = new Particle();
                    p.x = this.x;
                    p.y = this.y;
                    p.life = 6;
                    p.sheet = new SpriteSheet(this.variant + 1, 55, 55);
                    this.particles2.add(p);
                }
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 13: {
                // On arrival it applies action 1 to the target and spawns the type 25 impact at
                // the aim point.
                if (this.age == this.scale && this.target != null) {
                    this.applyAction(1, this.target);
                    WorldScene.spawnBullet((short) 25, 0, this.horizon, this.originY, this.direction, this.sheetB);
                }
                if (this.age >= this.scale) {
                    if (this.age == this.scale && this.target != null) {
                        WorldScene.spawnBullet((short) 93, 0, this.x, this.y, this.direction, this.sheetB);
                    }
                    if (this.particles2.size() == 0) {
                        this.onStart();
                    }
                } else {
                    // Variants 1 to 3 leave one trail particle at every position along the flight.
                    if (this.variant == 1 || this.variant == 2 || this.variant == 3) {
                        final Particle p = new Particle(this.x, this.y);
                        this.particles2.add(p);
                    }
                    this.x += this.velX;
                    this.y += this.velY;
                }
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    ++p.tick;
                    // Trail particles last three ticks, so the effect ends about three ticks after
                    // arrival.
                    if (p.tick >= 3) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                return;
            }
            case 14:
            case 18: {
                this.y += this.velY;
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 15: {
                // Three effects beside the source at ages 5, 10 and 15, alternating variants 1, 2,
                // 1, on the side given by direction.
                if (this.age == 5) {
                    int cx = 20;
                    if (this.direction == 0) {
                        cx = -20;
                    }
                    LoginScreen.addEffect((short) 16, 1, this.x + cx, this.sheetB.posY - this.sheetA.hitHeight / 2 - 10 + 5, this.direction, this.sheetB);
                }
                if (this.age == 10) {
                    int cx = 30;
                    if (this.direction == 0) {
                        cx = -30;
                    }
                    LoginScreen.addEffect((short) 16, 2, this.x + cx, this.sheetA.posY - this.sheetA.hitHeight / 2 + 5, this.direction, this.sheetB);
                }
                if (this.age == 15) {
                    int cx = 20;
                    if (this.direction == 0) {
                        cx = -20;
                    }
                    LoginScreen.addEffect((short) 16, 1, this.x + cx, this.sheetA.posY - this.sheetA.hitHeight / 2 - 10 + 5, this.direction, this.sheetB);
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 16:
            case 72: {
                this.x += this.velX;
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 17: {
                // Ends six ages after scale, matching the fade-out that paint plays after the
                // hold.
                if (this.age >= this.scale + 6) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 21:
            case 105: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    // Gravity of 1 per tick on each particle's vertical speed.
                    ++p.vy;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 22: {
                this.updateRise();
                break;
            }
            case 23: {
                this.updateFade();
                break;
            }
            case 24: {
                // Stays attached to the target, using the height rule for its variant.
                if (this.target != null) {
                    this.x = this.target.posX;
                    if (this.variant == 0) {
                        this.y = this.target.posY - this.target.hitHeight / 2;
                    } else if (this.variant == 1) {
                        this.y = this.target.posY - this.target.hitHeight - 8;
                    }
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 25: {
                this.updateSparks();
                break;
            }
            case 27: {
                this.updateVolley();
                break;
            }
            case 28: {
                this.y += this.velY;
                if (this.age >= this.scale) {
                    this.onStart();
                }
                // Extra type 50 bursts, offset at random, at ages 3, 9 and 15.
                if (this.age % 6 == 3 && this.age < 16) {
                    WorldScene.spawnBullet((short) 50, 0, this.x + MathUtil.randomNonZero(20), this.y, this.direction, this.sheetB);
                }
                // Stays on a target that is not in action state 4.
                if (this.target != null && this.target.actionState != 4) {
                    this.x = this.target.posX;
                    this.y = this.target.posY - this.target.hitHeight / 2;
                    return;
                }
                break;
            }
            case 29: {
                this.updateFlash();
                break;
            }
            case 30: {
                this.updateSpawner();
                break;
            }
            case 31: {
                this.y += this.velY;
                // At age 6 the flame column starts at the current point; at age 8 velY becomes
                // -25, and every step copies velY into the column.
                if (this.age == 6) {
                    final Particle p = new Particle(this.x, this.y);
                    p.vy = 0;
                    p.kind = 1;
                    p.frame = 0;
                    p.life = 10;
                    this.particles2.add(p);
                }
                if (this.age == 8) {
                    this.velY = -25;
                }
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    if (p.kind == 1) {
                        p.vy = this.velY;
                    }
                    if (p.tick >= p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                // Four sparks at ages 2, 5 and 8.
                if (this.age < 10 && this.age % 3 == 2) {
                    for (int i = 0; i < 4; ++i) {
                        final Particle p = new Particle(this.x + MathUtil.randomNonZero(20), this.y - MathUtil.randomBelow(30) + 10);
                        p.vy = -2 - MathUtil.randomBelow(4);
                        p.kind = 0;
                        p.frame = MathUtil.randomBelow(this.itemB.frameCount);
                        p.life = MathUtil.randomRange(12, 20);
                        this.particles2.add(p);
                    }
                }
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 32: {
                // Follows the target's feet once the drop has finished.
                if (this.target != null && this.age > 5) {
                    this.x = this.target.posX;
                    this.y = this.target.posY;
                }
                // Downward sparks at ages 1 and 2 and then on every age that leaves remainder 2
                // after dividing by 3, up to scale.
                if (this.age < this.scale && (this.age % 3 == 2 || this.age < 3)) {
                    for (int i = 0; i < 4; ++i) {
                        final Particle p = new Particle(this.x + MathUtil.randomNonZero(20), this.y + MathUtil.randomBelow(30) - 72);
                        p.vy = 2 + MathUtil.randomBelow(4);
                        p.kind = 0;
                        p.frame = MathUtil.randomBelow(this.itemB.frameCount);
                        p.life = MathUtil.randomRange(12, 20);
                        this.particles2.add(p);
                    }
                }
                // The drop of 30 per tick stops here, after four moves.
                if (this.age == 5) {
                    this.velY = 0;
                }
                this.y += this.velY;
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    if (p.kind == 1) {
                        p.vy = this.velY;
                    }
                    if (p.tick >= p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 33: {
                // Every fifth age a type 25 variant 2 effect is placed 28 in front of the source,
                // at a height derived from its jump height and two thirds of its hit height.
                if (this.age % 5 == 0) {
                    int cx = 28;
                    if (this.direction == 0) {
                        cx = -28;
                    }
                    LoginScreen.addEffect((short) 25, 2, this.sheetB.posX + cx, this.sheetB.posY - this.sheetB.jumpHeight - (this.sheetB.hitHeight / 3 << 1) + 10, this.direction, this.sheetB);
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 35: {
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 36: {
                // Moves for scale ticks and ends one tick later, so the last position is drawn
                // once.
                if (this.age <= this.scale) {
                    this.x += this.velX;
                    this.y += this.velY;
                }
                if (this.age > this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 37: {
                this.updateExplosion();
                break;
            }
            case 38: {
                this.updateBubbles();
                break;
            }
            case 39: {
                if (this.target != null) {
                    this.x = this.target.posX;
                    this.y = this.target.posY - this.target.hitHeight - 20;
                }
                if (this.age > this.scale) {
                    // When it ends over a target it chains into a type 40 stage on the same
                    // creature and adds a type 108 burst at mid-height.
                    this.onStart();
                    // Chains into the next stage on the same creature and adds a burst, when there
                    // is a creature.
                    if (this.target != null) {
                        WorldScene.spawnTimedBullet((short) 40, this.variant, this.target.posX, this.target.posY - this.target.hitHeight - 20, this.target.typeId, this.target.teamId, this.variant, this.sheetB);
                        WorldScene.spawnBullet((short) 108, 8, this.target.posX, this.target.posY - this.target.hitHeight / 2, (byte) 0, this.sheetB);
                    }
                    return;
                }
                break;
            }
            case 40: {
                if (this.target != null) {
                    this.x = this.target.posX;
                    this.y = this.target.posY - this.target.hitHeight - 20;
                    // At age 4 a type 38 effect appears at the target's mid-height.
                    if (this.age == 4) {
                        WorldScene.spawnBullet((short) 38, 0, this.target.posX, this.target.posY - this.target.hitHeight / 2, this.direction, this.sheetB);
                    }
                }
                if (this.age > this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 41: {
                // Variant 1 moves above the target on its first tick and starts a type 39 stage
                // there.
                if (this.variant == 1 && this.age == 1 && this.target != null) {
                    this.x = this.target.posX;
                    this.y = this.target.posY - this.target.hitHeight - 20;
                    WorldScene.spawnTimedBullet((short) 39, 0, this.target.posX, this.target.posY - this.target.hitHeight - 20, this.target.typeId, this.target.teamId, (byte) 0, this.sheetB);
                }
                if (this.age > this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 44: {
                // Every fourth age a type 35 effect is placed 25 in front of sheetA.
                if (this.age % 4 == 0) {
                    int cx = 25;
                    if (this.direction == 0) {
                        cx = -25;
                    }
                    LoginScreen.addEffect((short) 35, 0, this.sheetA.posX + cx, this.sheetA.posY - this.sheetA.jumpHeight - (this.sheetA.hitHeight / 3 << 1) + 10, this.direction, this.sheetB);
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 47: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    if (p.tick >= p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                // Ends as soon as every particle has used up its life.
                if (this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 48:
            case 50:
            case 120: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    ++p.vy;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 49: {
                this.x += this.velX;
                this.y += this.velY;
                // On arrival it bursts at the target's mid-height and applies action 2; the target
                // must still exist.
                if (this.age >= this.scale) {
                    WorldScene.spawnBullet((short) 50, 0, this.target.posX, this.target.posY - this.target.hitHeight / 2, this.direction, this.sheetB);
                    this.applyAction(2, this.target);
                    this.onStart();
                    return;
                }
                break;
            }
            case 51: {
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 54: {
                this.updateRipple2();
                break;
            }
            case 55: {
                if (this.target != null) {
                    this.x = this.target.posX;
                    this.y = this.target.posY;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 56: {
                // At age 3 the held target is moved to this effect's point, and its own target
                // position is set there too, unless it is in action state 4.
                if (this.age == 3 && this.target != null && this.target.actionState != 4) {
                    this.target.posX = this.x;
                    this.target.posY = this.y;
                    this.target.targetX = this.x;
                    this.target.targetY = this.y;
                }
                if (this.age >= this.scale) {
                    // Releases the hold set in configure, if there is a creature.
                    if (this.target != null) {
                        this.target.locked = false;
                    }
                    this.onStart();
                    return;
                }
                break;
            }
            case 59: {
                this.updateSpawner2();
                break;
            }
            case 60:
            case 107: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 62: {
                // One trail piece on each odd age up to scale - 20: the first gets frame 0, the
                // last frame 2 and the rest frame 1.
                if (this.age <= this.scale - 20 && this.age % 2 == 1) {
                    final Particle p = new Particle(this.x, this.y);
                    if (this.age == 1) {
                        p.frame = 0;
                    } else if (this.age == this.scale - 20) {
                        p.frame = 2;
                    } else {
                        p.frame = 1;
                    }
                    this.particles2.add(p);
                }
                this.x += this.velX;
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 69:
            case 83: {
                // Ends by time and not by age: once shortData has passed since timestamp.
                if (GameCanvas.lastTime - this.timestamp >= this.shortData) {
                    this.onStart();
                }
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    // Each drop bounces between offsets 0 and -30 by reversing its vy at either
                    // limit.
                    if ((p.vy > 0 && p.y >= 0) || (p.vy < 0 && p.y <= -30)) {
                        p.vy = -p.vy;
                    }
                    p.y += p.vy;
                }
                break;
            }
            case 70: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    if ((p.vy > 0 && p.y >= 0) || (p.vy < 0 && p.y <= -30)) {
                        p.vy = -p.vy;
                    }
                    p.y += p.vy;
                }
                // At age 30 the target is moved to the point spawnDrops saved in horizon and
                // originY.
                if (this.age == 30) {
                    this.target.posX = this.horizon;
                    this.target.posY = this.originY;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 73:
            case 74: {
                // Each variant moves one end of the line by zoom per tick and the other end along
                // the other axis, closing the gap.
                if (this.variant == 3) {
                    this.x += this.zoom;
                    this.originY += this.zoom;
                } else if (this.variant == 0) {
                    this.horizon -= this.zoom;
                    this.y += this.zoom;
                } else if (this.variant == 1) {
                    this.x -= this.zoom;
                    this.originY -= this.zoom;
                } else if (this.variant == 2) {
                    this.horizon += this.zoom;
                    this.y -= this.zoom;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 75:
            case 78: {
                // The head rests for ten ticks, then moves; the trail keeps spawning until scale +
                // 10.
                if (this.age > 10) {
                    this.x += this.velX;
                    this.y += this.velY;
                }
                if (this.age < this.scale + 10) {
                    // One trail particle per tick, with a random frame, a small drift and 8 to 11
                    // ticks of life.
                    for (int i = 0; i <= 0; ++i) {
                        final Particle p = new Particle(this.x + MathUtil.randomNonZero(4), this.y + MathUtil.randomNonZero(4));
                        p.frame = MathUtil.randomBelow(3);
                        p.vy = -1 + MathUtil.randomBelow(3);
                        p.vx = MathUtil.randomNonZero(2);
                        p.life = 8 + MathUtil.randomBelow(4);
                        this.particles2.add(p);
                    }
                }
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    ++p.vy;
                    if (p.tick >= p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                if (this.age >= this.scale + 10 && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 76: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    if (p.tick >= p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                if (this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 79: {
                this.y += this.velY;
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 84: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    // After its life a particle shows frame 2 two ticks later, frame 3 four ticks
                    // later, and is removed at six.
                    if (p.tick > p.life) {
                        if (p.tick - p.life == 2) {
                            p.frame = 2;
                        }
                        if (p.tick - p.life == 4) {
                            p.frame = 3;
                        }
                        if (p.tick - p.life == 6) {
                            this.particles2.remove(p);
                            --i;
                        }
                    }
                }
                if (this.particles2.size() == 0 && this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 85: {
                this.updateRepeater();
                break;
            }
            case 88: {
                this.y += this.velY;
                // Falls at 3 per tick from the first age whose frame index is 4; age stays within
                // srcAlpha because scale equals its length.
                if (this.velY == 0 && this.srcAlpha[this.age] == 4) {
                    this.velY = 3;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 93: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    ++p.vy;
                    if (p.tick >= p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                // Ends once every drop is gone, but never at age 0.
                if (this.age > 0 && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 95: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    // Particles that rise more than 60 above their baseY wrap back to it. step has
                    // no end condition for this type, so stop() ends it.
                    if (p.y < p.baseY - 60) {
                        p.y = p.baseY;
                    }
                }
                break;
            }
            case 96: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Bolt bolt = (Bolt) this.particles2.get(i);
                    ++bolt.tick;
                    // A bolt flies for its life. After that it sits on the target's mid-height,
                    // and the effect ends when the target is gone, in action state 4 or able to
                    // move.
                    if (bolt.tick < bolt.life) {
                        bolt.x += bolt.vx;
                        bolt.y += bolt.vy;
                    } else {
                        if (this.target != null) {
                            bolt.vx = 0;
                            bolt.vy = 0;
                            bolt.x = this.target.posX;
                            bolt.y = this.target.posY - this.target.hitHeight / 2;
                        }
                        if (this.target == null || this.target.actionState == 4 || this.target.isMovable()) {
                            this.particles2.clear();
                            this.onStart();
                        }
                    }
                }
                // Once duration has passed, each bolt spawns three type 4 bullets, at (x - 20, y -
                // 20), (x, y) and (x + 20, y - 20), and the effect ends.
                if (GameCanvas.lastTime - this.startTime >= this.duration) {
                    for (int i = 0; i < this.particles2.size(); ++i) {
                        final Bolt bolt = (Bolt) this.particles2.get(i);
                        for (int j = 0; j < 3; ++j) {
                            WorldScene.spawnBullet((short) 4, 0, bolt.x - 20 + j * 20, bolt.y - 20 + j % 2 * 20, this.direction, this.sheetB);
                        }
                    }
                    this.particles2.clear();
                    this.onStart();
                    return;
                }
                break;
            }
            case 97: {
                this.x += this.velX;
                this.y += this.velY;
                // On arrival it places a type 35 effect on the target, then lingers for five more
                // ticks.
                if (this.age == this.scale && this.target != null) {
                    WorldScene.spawnBullet((short) 35, 0, this.target.posX, this.target.posY - this.target.hitHeight / 2, this.direction, this.sheetB);
                }
                if (this.age >= this.scale + 5) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 98:
            case 99: {
                // A sparkle every third age until five ticks before scale; each one lasts five
                // ticks.
                if (this.age % 3 == 0 && this.age <= this.scale - 5) {
                    final Particle p = new Particle(this.x + MathUtil.randomNonZero(30), this.y + MathUtil.randomNonZero(10));
                    this.particles2.add(p);
                }
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                }
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    ++p.tick;
                    if (p.tick >= 5) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                break;
            }
            case 101:
            case 104: {
                // Two extra waves of 4 to 7 rising particles, at ages 3 and 6.
                if (this.age == 3 || this.age == 6) {
                    for (int count = MathUtil.randomRange(4, 7), i = 0; i < count; ++i) {
                        final Particle p = new Particle(this.x + MathUtil.randomNonZero(20),
                                this.y + MathUtil.randomNonZero(10));
                        p.life = MathUtil.randomRange(8, 11);
                        p.vy = -MathUtil.randomRange(5, 7);
                        this.particles2.add(p);
                    }
                }
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    if (p.tick > p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                if (this.particles2.size() == 0 && this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 102: {
                if (this.target != null) {
                    // Stays beside the target, 6 to one side depending on variant, 14 below its
                    // mid-height.
                    if (this.variant == 0) {
                        this.x = this.target.posX + 6;
                    } else {
                        this.x = this.target.posX - 6;
                    }
                    this.y = this.target.posY - this.target.hitHeight / 2 + 14;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 103: {
                if (this.age == 15) {
                    this.alpha = -1;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 106: {
                // A target in action state 4 is put into state 2 at frame 10 on every tick while
                // this effect lives.
                if (this.target != null && this.target.actionState == 4) {
                    this.target.actionState = 2;
                    this.target.frame = 10;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 108: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    // Gravity is added only on even ticks, giving a slower fall.
                    if (p.tick % 2 == 0) {
                        ++p.vy;
                    }
                    p.step();
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 110:
            case 115: {
                this.updateSpawner3();
                break;
            }
            case 111: {
                if (this.target != null) {
                    this.x = this.target.posX;
                    this.y = this.target.posY;
                }
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    // Particle positions are offsets from x and y; pieces above -210 are dropped,
                    // and new ones spawn on odd ages.
                    if (p.y < -210) {
                        this.particles2.removeAt(i);
                        --i;
                    }
                }
                if (this.age % 2 == 1) {
                    for (int i = 0; i < 3; ++i) {
                        final Particle p = new Particle(MathUtil.randomNonZero(20), -5 + MathUtil.randomBelow(10));
                        p.vy = -MathUtil.randomRange(12, 20);
                        p.frame = MathUtil.randomBelow(this.itemB.frameCount);
                        this.particles2.add(p);
                    }
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 112: {
                // spriteId is 0 until six ages before the end, then rises towards 3. Example:
                // scale 40 at age 38 gives 3 - 1 = 2.
                if (this.age >= this.scale - 6) {
                    this.spriteId = 3 - (this.scale - this.age) / 2;
                } else {
                    this.spriteId = 0;
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 113: {
                if (this.age == 1) {
                    // On its first tick the spiral fires a type 63 variant 3 effect at its centre.
                    WorldScene.spawnBullet((short) 63, 3, this.x, this.y, this.direction, this.sheetB);
                }
                // four spiral arms, positions kept in thousandths
                if (this.age < 8) {
                    Particle spark = new Particle();
                    // Each arm turns 5 degrees per age and grows by zoom per age, with a radius 4
                    // smaller on the vertical axis. Positions are built in thousandths, matching
                    // the MathUtil.sin and cos scale.
                    spark.x = this.x * 1000 + MathUtil.cos(this.angle + this.age * 5) * this.age * this.zoom;
                    spark.y = this.y * 1000 + MathUtil.sin(this.angle + this.age * 5) * this.age * (this.zoom - 4);
                    spark.kind = 0;
                    spark.aux = 0;
                    this.particles2.add(spark);
                    spark = new Particle();
                    spark.x = this.x * 1000 + MathUtil.cos(this.angle + 90 + this.age * 5) * this.age * this.zoom;
                    spark.y = this.y * 1000 + MathUtil.sin(this.angle + 90 + this.age * 5) * this.age * (this.zoom - 4);
                    spark.kind = 0;
                    spark.aux = 1;
                    this.particles2.add(spark);
                    spark = new Particle();
                    spark.x = this.x * 1000 + MathUtil.cos(MathUtil.normalizeAngle(this.angle + 180 + this.age * 5)) * this.age * this.zoom;
                    spark.y = this.y * 1000 + MathUtil.sin(MathUtil.normalizeAngle(this.angle + 180 + this.age * 5)) * this.age * (this.zoom - 4);
                    spark.kind = 0;
                    spark.aux = 2;
                    this.particles2.add(spark);
                    spark = new Particle();
                    spark.x = this.x * 1000 + MathUtil.cos(MathUtil.normalizeAngle(this.angle + 270 + this.age * 5)) * this.age * this.zoom;
                    spark.y = this.y * 1000 + MathUtil.sin(MathUtil.normalizeAngle(this.angle + 270 + this.age * 5)) * this.age * (this.zoom - 4);
                    spark.kind = 0;
                    spark.aux = 3;
                    this.particles2.add(spark);
                }
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    ++p.tick;
                    if (p.tick == 1) {
                        // On its first tick a spark checks the tile under it: it dies on any tile
                        // other than 0 or 2, and otherwise spawns a type 66 effect. One in six
                        // sparks also spawns a type 110 effect.
                        if (p.kind == 0) {
                            final int tile = GameCanvas.map.tileAt(p.x / 1000, p.y / 1000);
                            if (tile != 0 && tile != 2) {
                                p.dead = true;
                            } else {
                                WorldScene.spawnBullet((short) 66, 1, p.x / 1000, p.y / 1000, this.direction, this.sheetB);
                            }
                        }
                        if (MathUtil.randomBelow(6) == 0) {
                            WorldScene.spawnBullet((short) 110, p.frame, p.x / 1000, p.y / 1000, this.direction, this.sheetB);
                        }
                    }
                    // Sparks are removed once their tick has played itemB through at two ticks per
                    // frame, or when they hit a blocking tile.
                    if (p.tick / 2 >= this.itemB.frameCount || p.dead) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 114: {
                this.x += this.velX;
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 116: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    if (p.tick >= p.life) {
                        this.particles2.remove(p);
                        --i;
                    }
                }
                // New particles only before scale: on ages 1, 6, 11 and so on, half the time, a
                // long-lived one; on ages 1, 5, 9 and so on, a short-lived one.
                if (this.age % 5 == 1 && this.age < this.scale && MathUtil.randomBelow(2) == 0) {
                    final Particle p = new Particle();
                    p.x = this.x + MathUtil.randomNonZero(10);
                    p.y = this.y + MathUtil.randomBelow(20);
                    p.vx = MathUtil.randomNonZero(3);
                    p.vy = -MathUtil.randomRange(3, 7);
                    p.life = MathUtil.randomRange(12, 18);
                    this.particles2.add(p);
                }
                if (this.age % 4 == 1 && this.age < this.scale) {
                    final Particle p = new Particle();
                    p.x = this.x + MathUtil.randomNonZero(15);
                    p.y = this.y + MathUtil.randomBelow(20);
                    p.vx = MathUtil.randomNonZero(3);
                    p.vy = -MathUtil.randomRange(3, 7);
                    p.life = MathUtil.randomRange(4, 7);
                    this.particles2.add(p);
                }
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 117: {
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 119: {
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Particle p = (Particle) this.particles2.get(i);
                    p.step();
                    if (p.tick >= p.life) {
                        this.particles2.removeAt(i);
                        --i;
                    }
                }
                // A new wave every third age up to scale, moving 6 per tick along direction.
                if (this.age % 3 == 0 && this.age < this.scale) {
                    final Particle p = new Particle();
                    p.x = this.x;
                    p.y = this.y;
                    if (this.direction == 0) {
                        p.vx = -6;
                    } else {
                        p.vx = 6;
                    }
                    p.life = this.srcAlpha.length;
                    this.particles2.add(p);
                }
                if (this.age >= this.scale && this.particles2.size() == 0) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 126: {
                // Bolts are removed by index once tick reaches life.
                for (int i = 0; i < this.particles2.size(); ++i) {
                    final Bolt bolt = (Bolt) this.particles2.get(i);
                    bolt.step();
                    if (bolt.tick >= bolt.life) {
                        this.particles2.removeAt(i);
                        --i;
                    }
                }
                // Phase 2 ends when its bolt has finished; phase 3 starts a rising kind 1 bolt and
                // fires two type 108 variant 7 effects, 4 to either side.
                if (this.phase == 2 && this.particles2.size() == 0) {
                    this.phase = 3;
                    final Bolt bolt = new Bolt();
                    bolt.kind = 1;
                    bolt.life = 8;
                    bolt.x = this.x / 100;
                    bolt.y = this.y / 100;
                    bolt.vy = -4;
                    this.particles2.add(bolt);
                    WorldScene.spawnBullet((short) 108, 7, this.x / 100 - 4, this.y / 100, this.direction, this.sheetB);
                    WorldScene.spawnBullet((short) 108, 7, this.x / 100 + 4, this.y / 100, this.direction, this.sheetB);
                }
                // Phase 1 counts spriteId up to 8. Then phase 2 sends a kind 0 bolt from the
                // source, 15 above its feet, to the projectile, and sets flyDone on the source.
                if (this.phase == 1) {
                    ++this.spriteId;
                    if (this.spriteId == 8) {
                        this.phase = 2;
                        this.width = this.sheetB.posX;
                        this.height = this.sheetB.posY - 15;
                        final Bolt bolt = new Bolt();
                        final int dx = this.x / 100 - this.width;
                        final int dy = this.y / 100 - this.height;
                        bolt.kind = 0;
                        this.fitSizeTo(dx, dy, bolt, this.width, this.height, this.x / 100, this.y / 100);
                        this.particles2.add(bolt);
                        this.sheetB.flyDone = true;
                    }
                }
                // Phase 0 is the hundredths arc; once velY stops being negative the shot stops,
                // fires a type 85 effect lasting 500 and enters phase 1.
                if (this.phase == 0) {
                    this.x += this.velX;
                    this.y += this.velY;
                    this.velY += this.zoom;
                    if (this.velY >= 0) {
                        this.velX = 0;
                        this.velY = 0;
                        this.zoom = 6;
                        this.phase = 1;
                        WorldScene.spawnLasting((short) 85, 0, this.x / 100, this.y / 100, 500, this.direction, this.sheetB);
                        this.spriteId = 0;
                    }
                }
                if (this.age >= this.scale) {
                    this.onStart();
                    return;
                }
                break;
            }
            case 127: {
                // During the first four ages the source is held on frame 33, facing this effect's
                // direction.
                if (this.age < 4) {
                    this.sheetB.frame = 33;
                    final int targetX = this.target.posX;
                    final int sourceX = this.sheetB.posX;
                    this.sheetB.facingDir = this.direction;
                }
                this.x += this.velX;
                this.y += this.velY;
                if (this.age >= this.scale) {
                    // On arrival it fires type 128 for variants 10 and up and type 126 otherwise,
                    // passing spriteId and binding the target as the source.
                    if (this.variant >= 10) {
                        WorldScene.spawnBullet((short) 128, this.spriteId, this.x, this.y, (byte) 0, this.target);
                    } else {
                        WorldScene.spawnBullet((short) 126, this.spriteId, this.x, this.y, (byte) 0, this.target);
                    }
                    this.onStart();
                    return;
                }
                break;
            }
        }
    }

    /**
     * Type 25 update: trail particles live three ticks. Variants 2 and 3 add one on even ages
     * before scale, and the effect ends after scale once none remain.
     */
    private void updateSparks() {
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            ++p.tick;
            if (p.tick >= 3) {
                this.particles2.remove(p);
                --i;
            }
        }
        if (this.age >= this.scale) {
            if (this.particles2.size() == 0) {
                this.onStart();
                return;
            }
        } else if ((this.variant == 2 || this.variant == 3) && this.age % 2 == 0) {
            final Particle p = new Particle(this.x + MathUtil.randomNonZero(15), this.y + MathUtil.randomNonZero(20));
            this.particles2.add(p);
        }
    }

    /**
     * Type 37 update. At age 1 it re-aims at the target's mid-height with zoom 14 and adds two
     * ticks to the flight; at scale it applies action 1 and spawns the impact plus a type 93
     * variant 2 splash. It ends once its four-tick trail has faded.
     */
    private void updateExplosion() {
        if (this.age == this.scale) {
            this.applyAction(1, this.target);
            // Variant 1 uses the type 25 impact and the other variants use type 8.
            if (this.variant == 1) {
                WorldScene.spawnBullet((short) 25, 0, this.horizon, this.originY, this.direction, this.sheetB);
            } else {
                WorldScene.spawnBullet((short) 8, 0, this.horizon, this.originY, this.direction, this.sheetB);
            }
            WorldScene.spawnBullet((short) 93, 2, this.horizon, this.originY, this.direction, this.sheetB);
        }
        if (this.age >= this.scale) {
            if (this.particles2.size() == 0) {
                this.onStart();
                return;
            }
        } else if (this.age > 0) {
            if (this.variant == 1) {
                final Particle p = new Particle(this.x, this.y);
                this.particles2.add(p);
            }
            this.x += this.velX;
            this.y += this.velY;
        }
        // This runs after the move for age 1, so fitSize uses the point the effect has just
        // reached.
        if (this.age == 1) {
            if (this.target != null) {
                this.originY = this.target.posY - this.target.hitHeight / 2;
            }
            final int dxTarget = this.horizon - this.x;
            final int dyTarget = this.originY - this.y;
            this.zoom = 14;
            this.fitSize(dxTarget, dyTarget, null);
            this.scale += 2;
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            ++p.tick;
            if (p.tick >= 4) {
                this.particles2.remove(p);
                --i;
            }
        }
    }

    /**
     * Type 38 update: one bubble on each even age before scale, each lasting six ticks. The effect
     * ends once age passes scale with no bubbles left.
     */
    private void updateBubbles() {
        if (this.age < this.scale && this.age % 2 == 0) {
            final Particle p = new Particle();
            p.x = this.x + MathUtil.randomNonZero(20);
            p.y = this.y + MathUtil.randomNonZero(20);
            this.particles2.add(p);
        }
        if (this.age > this.scale && this.particles2.size() == 0) {
            this.onStart();
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            ++p.tick;
            if (p.tick >= 6) {
                this.particles2.remove(p);
                --i;
            }
        }
    }

    /**
     * Type 27 update: flies until scale, then applies action 1 and spawns impacts on the target.
     * Variant 2 leaves paired trail points 16 above and below the path.
     */
    private void updateVolley() {
        if (this.age == this.scale) {
            this.applyAction(1, this.target);
            if (this.target != null) {
                // age / 3 is 0 only when scale is below 3, so the type 19 impact gets variant 0
                // for very short flights and variant 1 otherwise.
                WorldScene.spawnBullet((short) 19, this.age / 3 == 0 ? 0 : 1, this.target.posX, this.target.posY - this.target.hitHeight / 2, this.direction, this.sheetB);
                WorldScene.spawnBullet((short) 93, 0, this.target.posX, this.target.posY - this.target.hitHeight / 2, this.direction, this.sheetB);
                if (this.variant == 2) {
                    WorldScene.spawnBullet((short) 108, 6, this.target.posX, this.target.posY - this.target.hitHeight / 2, this.direction, this.sheetB);
                }
            }
        }
        if (this.age >= this.scale) {
            if (this.particles2.size() == 0) {
                this.onStart();
            }
        } else {
            if (this.variant == 2) {
                final Particle upper = new Particle(this.x, this.y - 16);
                this.particles2.add(upper);
                final Particle lower = new Particle(this.x, this.y + 16);
                this.particles2.add(lower);
            }
            this.x += this.velX;
            this.y += this.velY;
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            ++p.tick;
            if (p.tick >= 3) {
                this.particles2.remove(p);
                --i;
            }
        }
    }

    /**
     * Type 59 update: each spark falls under gravity until tick reaches aux, then stops. It is
     * dropped at once if the tile there is not 0 or 2, and otherwise when tick reaches life.
     */
    private void updateSpawner2() {
        if (this.age == 10) {
            this.alpha = -1;
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            p.step();
            if (p.tick < p.aux) {
                ++p.vy;
            } else if (p.tick == p.aux) {
                p.vx = 0;
                p.vy = 0;
                final int tile = GameCanvas.map.tileAt(p.x, p.y);
                if (tile != 0 && tile != 2) {
                    p.tick = 100;
                }
            }
            if (p.tick >= 100 || p.tick >= p.life) {
                this.particles2.remove(p);
                --i;
            }
        }
        if (this.age >= this.scale) {
            this.onStart();
        }
    }

    /**
     * Types 110 and 115 update: like updateSpawner2, but pieces that stop on tile 0 or 2 may enter
     * phase 1 with frames counted down to the end of their life. The effect also ends
     * unconditionally at age 80.
     */
    private void updateSpawner3() {
        if (this.age == 10) {
            this.alpha = -1;
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            p.step();
            if (p.phase == 1) {
                if (p.tick > p.life - 2) {
                    p.frame = 2 - (p.life - p.tick);
                }
                if (p.frame > 2 || p.frame < 0) {
                    p.frame = 2;
                }
            }
            if (p.tick < p.aux) {
                ++p.vy;
            } else if (p.tick == p.aux) {
                p.vx = 0;
                p.vy = 0;
                final int tile = GameCanvas.map.tileAt(p.x, p.y);
                if (tile != 0 && tile != 2) {
                    p.tick = 100;
                } else if (this.effectType != 115 && MathUtil.randomBelow(2) == 0 && (p.frame == 2 || p.frame == 3)) {
                    p.phase = 1;
                    p.frame = 0;
                }
            }
            if (p.tick >= 100 || p.tick >= p.life) {
                this.particles2.remove(p);
                --i;
            }
        }
        if (this.age >= this.scale && this.particles2.size() == 0 || this.age >= 80) {
            this.onStart();
        }
    }

    /**
     * Type 30 update: steps each ray and removes all of them when the wave's age reaches scale. It
     * then either ends, once duration has passed since startTime, or resets age and spawns a new
     * wave 4 to 6 ticks long.
     */
    private void updateSpawner() {
        for (int i = 0; i < this.particles2.size(); ++i) {
            final MovingRect r = (MovingRect) this.particles2.get(i);
            r.step();
            if (this.age >= this.scale) {
                this.particles2.remove(r);
                --i;
            }
        }
        if (this.age >= this.scale) {
            if (GameCanvas.lastTime - this.startTime >= this.duration) {
                this.particles2.clear();
                this.onStart();
                return;
            }
            this.scale = MathUtil.randomRange(4, 6);
            this.age = 0;
            this.spawnShards(this.zoom, this.minSpread, this.maxSpread, 0);
        }
    }

    /**
     * Type 85 update: the same loop as updateSpawner, but each new ray gets a random start delay
     * of up to 10 ticks.
     */
    private void updateRepeater() {
        for (int i = 0; i < this.particles2.size(); ++i) {
            final MovingRect r = (MovingRect) this.particles2.get(i);
            r.step();
            if (this.age >= this.scale) {
                this.particles2.remove(r);
                --i;
            }
        }
        if (this.age >= this.scale) {
            if (GameCanvas.lastTime - this.startTime >= this.duration) {
                this.particles2.clear();
                this.onStart();
                return;
            }
            this.scale = MathUtil.randomRange(4, 6);
            this.age = 0;
            this.spawnShards(this.zoom, this.minSpread, this.maxSpread, 10);
        }
    }

    /**
     * Type 29 update: the same flight as updateExplosion, but with a trail point on every age and
     * a type 25 impact for every variant.
     */
    private void updateFlash() {
        if (this.age == this.scale) {
            this.applyAction(1, this.target);
            WorldScene.spawnBullet((short) 25, 0, this.horizon, this.originY, this.direction, this.sheetB);
        }
        if (this.age >= this.scale) {
            if (this.particles2.size() == 0) {
                this.onStart();
                return;
            }
        } else if (this.age > 0) {
            final Particle p = new Particle(this.x, this.y);
            this.particles2.add(p);
            this.x += this.velX;
            this.y += this.velY;
        }
        if (this.age == 1) {
            if (this.target != null) {
                this.originY = this.target.posY - this.target.hitHeight / 2;
            }
            final int dxTarget = this.horizon - this.x;
            final int dyTarget = this.originY - this.y;
            this.zoom = 14;
            this.fitSize(dxTarget, dyTarget, null);
            this.scale += 2;
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            ++p.tick;
            if (p.tick >= 4) {
                this.particles2.remove(p);
                --i;
            }
        }
    }

    /**
     * Type 54 update: rings of 8, 12 and 24 points appear at ages 1, 3 and 6, and each point lasts
     * three ticks.
     */
    private void updateRipple2() {
        if (this.age >= this.scale) {
            this.onStart();
        }
        // The first call already sees age 1, because age is incremented before the call.
        if (this.age == 1) {
            int dAngle = 0;
            for (int i = 0; i < 8; ++i) {
                // Ring offsets divide by 1000 as the scale of MathUtil.cos/sin. Ring radii grow
                // 45→65→85 across ages 1, 3 and 6.
                final Particle p = new Particle(this.x + MathUtil.cos(dAngle) * 45 / 1000, this.y + MathUtil.sin(dAngle) * 35 / 1000);
                this.particles2.add(p);
                dAngle += 45;
            }
        }
        if (this.age == 3) {
            int dAngle = 0;
            for (int i = 0; i < 12; ++i) {
                final Particle p = new Particle(this.x + MathUtil.cos(dAngle) * 65 / 1000, this.y + MathUtil.sin(dAngle) * 45 / 1000);
                this.particles2.add(p);
                dAngle += 30;
            }
        }
        int ringCount = 0;
        if (this.age == 6) {
            int dAngle = 0;
            for (int i = 0; i < 24; ++i) {
                ++ringCount;
                final Particle p = new Particle(this.x + MathUtil.cos(dAngle) * 85 / 1000, this.y + MathUtil.sin(dAngle) * 55 / 1000);
                this.particles2.add(p);
                int tile;
                // For variant 1, outer-ring points over tiles 0 or 2 also go into particles3, and
                // every second one fires a type 110 effect.
                if (this.variant == 1 && ((tile = GameCanvas.map.tileAt(p.x, p.y)) == 0 || tile == 2)) {
                    this.particles3.add(p);
                    if (ringCount % 2 == 0) {
                        WorldScene.spawnBullet((short) 110, 0, p.x, p.y, this.direction, this.sheetB);
                    }
                }
                dAngle += 15;
            }
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            ++p.tick;
            if (p.tick >= 3) {
                this.particles2.remove(p);
                --i;
            }
        }
        int burstCount = 0;
        // After eight ticks each particles3 point is removed, and every second one spawns a type
        // 63 burst.
        for (int i = 0; i < this.particles3.size(); ++i) {
            final Particle p = (Particle) this.particles3.get(i);
            ++p.tick;
            if (p.tick >= 8) {
                if (burstCount % 2 == 0) {
                    WorldScene.spawnBullet((short) 63, 0, p.x, p.y, this.direction, this.sheetB);
                }
                ++burstCount;
                this.particles3.remove(p);
                --i;
            }
        }
    }

    /**
     * Type 23 update: three drifting trail points per tick until scale, then a type 1 impact at
     * the aim point. Trail points move down 2 per tick and last four ticks.
     */
    private void updateFade() {
        if (this.age <= this.scale) {
            for (int i = 0; i < 3; ++i) {
                final Particle p = new Particle(this.x + MathUtil.randomNonZero(4), this.y + MathUtil.randomNonZero(4));
                p.tick = MathUtil.randomBelow(3);
                this.particles2.add(p);
            }
            this.x += this.velX;
            this.y += this.velY;
        }
        if (this.age == this.scale) {
            WorldScene.spawnBullet((short) 1, 0, this.horizon, this.originY, this.direction, this.sheetB);
        }
        if (this.age >= this.scale && this.particles2.size() == 0) {
            this.onStart();
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            p.y += 2;
            ++p.tick;
            if (p.tick >= 4) {
                this.particles2.remove(p);
                --i;
            }
        }
    }

    /**
     * Type 22 update: rises for five ticks, pauses, then from age 10 homes in on the target
     * through trackTarget while leaving a trail. After stop() it fires a type 91 effect and ends
     * once the trail has faded.
     */
    private void updateRise() {
        if (this.looping) {
            if (this.age % 2 == 0) {
                for (int i = 0; i < 3; ++i) {
                    final Particle p = new Particle(this.x + MathUtil.randomNonZero(4), this.y + MathUtil.randomNonZero(4));
                    p.tick = MathUtil.randomBelow(3);
                    this.particles2.add(p);
                }
            }
            if (this.age <= 5) {
                this.x += this.velX;
                this.y += this.velY;
            }
            if (this.age == 5) {
                this.velX = 0;
                this.velY = 0;
            }
            // switch to homing onto the target
            if (this.age == 10) {
                // Homing setup: the start angle is 180 when direction is 0 and 0 otherwise. The
                // step is magnitude times cos or sin, shifted right by 10; for angle 0 that is
                // 4096 * 1000 >> 10 = 4000 on x.
                this.scale = 60;
                this.zoom = 10000;
                this.mode = 2;
                this.angle = 0;
                switch (this.direction) {
                    case 0: {
                        this.angle = 180;
                        break;
                    }
                    case 2: {
                        this.angle = 0;
                        break;
                    }
                }
                this.magnitude = 4096;
                this.velX = 0;
                this.velY = 0;
                this.steps = 0;
                this.dxStep = this.magnitude * MathUtil.cos(this.angle) >> 10;
                this.dyStep = this.magnitude * MathUtil.sin(this.angle) >> 10;
            }
            if (this.age >= 10) {
                this.trackTarget(this.target, 0);
            }
        } else if (this.particles2.size() == 0) {
            this.onStart();
            WorldScene.spawnBullet((short) 91, 0, this.x, this.y, this.direction, this.sheetB);
        }
        for (int i = 0; i < this.particles2.size(); ++i) {
            final Particle p = (Particle) this.particles2.get(i);
            p.y += 2;
            ++p.tick;
            if (p.tick >= 6) {
                this.particles2.remove(p);
                --i;
            }
        }
    }

    /**
     * Ends the effect at once, except type 22, which only stops looping so its trail can fade and
     * its closing effect can fire.
     */
    public final void stop() {
        if (this.effectType == 22) {
            this.looping = false;
            return;
        }
        this.onStart();
    }

    /**
     * Ends the effect: sets finished, and sets age to -1, the value spawnShards checks before
     * clearing the list.
     */
    @Override
    public final void onStart() {
        this.finished = true;
        this.age = -1;
    }

    /**
     * Random launch for the hundredths pieces of types 6 and 87; variant 1 adds 50 to the lower
     * bounds and 100 to the upper bounds, so it is thrown harder.
     */
    private void randomizeMotion() {
        int bonus = 0;
        if (this.variant == 1) {
            bonus = 50;
        }
        this.velX = MathUtil.randomSigned(bonus + 150, 400 + (bonus << 1));
        this.velY = -MathUtil.randomRange(bonus + 700, 1000 + (bonus << 1));
    }

    // Builds four pairs of opposed rays around (width, height), coordinates in thousandths.
    private void spawnShards(final int thickness, int minDist, int maxDist, int j) {
        // Clears only when age is -1. The repeat loops reset age to 0 first and have already
        // emptied the list, so the new rays are appended.
        if (this.age == -1) {
            this.particles2.clear();
        }
        this.colors = new int[4];
        if (maxDist <= minDist) {
            maxDist = minDist + 1;
        }
        // Each of the four colours is either a random entry from the palette row or, half the
        // time, its third entry.
        for (int k = 0; k < 4; ++k) {
            if (MathUtil.randomBelow(2) == 0) {
                this.colors[k] = SkillEffect.palettes[this.paletteIndex][MathUtil.randomBelow(3)];
            } else {
                this.colors[k] = SkillEffect.palettes[this.paletteIndex][2];
            }
        }
        // Four sectors, each 35 degrees wide: 5 to 40, 50 to 85, 95 to 130 and 140 to 175. Each
        // ray runs from startDistance + rayLength to rayLength away from (width, height). Example:
        // startDistance 15 and rayLength 20 at angle 90 put the far end 35 whole units to one
        // side.
        for (int k = 0; k < 4; ++k) {
            final MovingRect rect = new MovingRect();
            final int dx = 5 + k * 45;
            int dy = 45 + k * 45 - 5;
            if (dy <= dx) {
                dy = dx + 1;
            }
            final int startDistance = MathUtil.randomRange(minDist, maxDist);
            final int startSize = MathUtil.randomRange(thickness, thickness + 3);
            final int angle = MathUtil.randomRange(dx, dy);
            final int rayLength = MathUtil.randomRange(13, 23);
            final boolean solid = MathUtil.randomBelow(4) == 0;
            int quadrant = MathUtil.normalizeAngle(angle % 360);
            rect.move(this.width - MathUtil.sin(quadrant) * (startDistance + rayLength),
                    this.height - MathUtil.cos(quadrant) * (startDistance + rayLength),
                    this.width - MathUtil.sin(quadrant) * rayLength,
                    this.height - MathUtil.cos(quadrant) * rayLength,
                    MathUtil.sin(quadrant) * startSize,
                    MathUtil.cos(quadrant) * startSize,
                    solid);
            // A positive j gives each ray a random start tick below j; type 85's paint shows those
            // rays as sprites until their ticks reach 8.
            if (j > 0) {
                rect.ticks = MathUtil.randomBelow(j);
            }
            this.particles2.add(rect);

            final MovingRect rect2 = new MovingRect();
            // The partner ray points the opposite way, turned 180 degrees plus a small signed
            // random amount, and shares the first ray's distance, size and solid flag.
            quadrant = MathUtil.normalizeAngle((quadrant + (180 + MathUtil.randomSigned(2, 5))) % 360);
            rect2.move(this.width - MathUtil.sin(quadrant) * (startDistance + rayLength),
                    this.height - MathUtil.cos(quadrant) * (startDistance + rayLength),
                    this.width - MathUtil.sin(quadrant) * rayLength,
                    this.height - MathUtil.cos(quadrant) * rayLength,
                    MathUtil.sin(quadrant) * startSize,
                    MathUtil.cos(quadrant) * startSize,
                    solid);
            if (j > 0) {
                rect2.ticks = MathUtil.randomBelow(j);
            }
            this.particles2.add(rect2);
        }
    }

    /**
     * Builds n bouncing drops with random heights and speeds. It stores the effect's original
     * point in horizon and originY, then moves the effect onto the target, which must exist.
     */
    private void spawnDrops(final int n) {
        this.itemA = new SpriteSheet(179, 54, 25);
        for (int i = 0; i < n; ++i) {
            final Particle p = new Particle();
            p.y = -MathUtil.randomBelow(30);
            p.vy = MathUtil.randomSigned(3, 8);
            p.frame = 3 + MathUtil.randomBelow(3);
            this.particles2.add(p);
        }
        this.horizon = this.x;
        this.originY = this.y;
        this.x = this.target.posX;
        this.y = this.target.posY;
    }

    /**
     * Spark bursts for types 59, 107, 110 and 115. Each particle gets a random frame, a stop tick
     * in aux and a speed; even indices flip vx so the sparks spread both ways. Per-type branches
     * change the sheet, count, lifetime and motion.
     */
    private void initSparks() {
        this.scale = MathUtil.randomRange(24, 40);
        this.itemA = new SpriteSheet(139, 10, 10);
        int n = MathUtil.randomRange(4, 8);
        this.scale = MathUtil.randomRange(34, 60);
        if (this.effectType == 107) {
            this.itemA = new SpriteSheet(162, 10, 20);
            n = MathUtil.randomRange(3, 5);
            this.scale = MathUtil.randomRange(10, 16);
        } else if (this.effectType == 110) {
            this.itemA = new SpriteSheet(227, 10, 10, 4);
            this.itemB = new SpriteSheet(226, 13, 11, 3);
            this.scale = MathUtil.randomRange(34, 60);
        } else if (this.effectType == 115) {
            n = MathUtil.randomRange(10, 14);
            this.itemA = new SpriteSheet(262, 20, 15);
            this.itemB = new SpriteSheet(261, 61, 33);
            this.scale = MathUtil.randomRange(104, 130);
        }
        for (int i = 0; i < n; ++i) {
            final Particle p = new Particle();
            p.x = this.x + MathUtil.randomNonZero(5);
            p.y = this.y + MathUtil.randomNonZero(7);
            p.frame = MathUtil.randomBelow(this.itemA.frameCount);
            p.aux = MathUtil.randomRange(12, 16);
            p.kind = MathUtil.randomBelow(2);
            p.vy = MathUtil.randomSigned(2, 5) - 6;
            p.vx = MathUtil.randomBelow(5);
            if (this.effectType == 110) {
                p.frame = MathUtil.randomBelow(4);
            } else if (this.effectType == 115) {
                // Type 115 sparks start 15 higher, stop earlier and live 70 to 100 ticks after
                // stopping; the first one always uses frame 3.
                p.y -= 15;
                if (i == 0) {
                    p.frame = 3;
                } else {
                    p.frame = MathUtil.randomBelow(3);
                }
                p.aux = MathUtil.randomRange(8, 12);
                p.life = p.aux + MathUtil.randomRange(70, 100);
                p.vx = 1 + MathUtil.randomBelow(5);
                this.alpha = -1;
            } else if (this.effectType == 107) {
                p.kind = MathUtil.randomBelow(2);
                p.vy = MathUtil.randomSigned(2, 5);
                p.vx = MathUtil.randomRange(2, 5);
            }
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            this.particles2.add(p);
        }
    }

    /**
     * Type 60 setup. Variant 1 gives fewer bubbles and a shorter life, and each variant loads its
     * own pair of sheets; paint plays itemB as the burst at the centre.
     */
    private void initBubbles() {
        this.scale = MathUtil.randomRange(10, 14);
        int n = MathUtil.randomRange(5, 9);
        if (this.variant == 1) {
            n = MathUtil.randomRange(3, 7);
            this.scale = MathUtil.randomRange(6, 10);
            this.itemB = new SpriteSheet(79, 25, 25);
            this.itemA = new SpriteSheet(142, 10, 10);
        } else if (this.variant == 2) {
            this.itemB = new SpriteSheet(87, 35, 35, 28, 28);
            this.itemA = new SpriteSheet(214, 8, 8);
        } else {
            this.itemB = new SpriteSheet(141, 50, 54, 36, 39);
            this.itemA = new SpriteSheet(142, 10, 10);
        }
        for (int i = 0; i < n; ++i) {
            final Particle p = new Particle();
            p.x = this.x + MathUtil.randomNonZero(20);
            p.y = this.y + MathUtil.randomNonZero(20);
            p.frame = MathUtil.randomBelow(this.itemA.frameCount);
            p.kind = MathUtil.randomBelow(2);
            p.vy = MathUtil.randomSigned(1, 4);
            p.vx = MathUtil.randomRange(1, 4);
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            this.particles2.add(p);
        }
    }

    /**
     * Type 54 setup: picks the ring sheet by variant, with variants 4 and above reduced to 0 under
     * low graphics, and seeds three scattered points that paint draws before the rings appear.
     */
    private void initWave() {
        this.itemA = new SpriteSheet(27, 24, 32);
        this.scale = 10;
        if (GameCanvas.lowGraphics && this.variant >= 4) {
            this.variant = 0;
        }
        if (this.variant == 1) {
            this.itemA = new SpriteSheet(99, 32, 32);
            this.itemB = new SpriteSheet(138, 62, 64, 47, 48);
            this.scale = 14;
        } else if (this.variant == 2) {
            this.itemA = new SpriteSheet(225, 24, 32);
        } else if (this.variant == 3) {
            this.itemA = new SpriteSheet(85, 34, 34, 28, 28);
        } else if (this.variant >= 4 && this.variant <= 7) {
            this.spriteId = this.variant - 4;
            this.itemA = new SpriteSheet(273, 24, 32, 3);
        } else if (this.variant == 8) {
            this.itemA = new SpriteSheet(273, 24, 32, 3);
        }
        for (int i = 0; i < 3; ++i) {
            final Particle p = new Particle(this.x + MathUtil.randomNonZero(15), this.y + MathUtil.randomNonZero(15));
            this.particles2.add(p);
        }
    }

    /**
     * Type 50 setup: a 16-tick burst of ten particles thrown mostly upward, drawn with the type 48
     * rules in paint and pulled down by gravity in step.
     */
    private void initFlash() {
        this.itemA = new SpriteSheet(113, 25, 25);
        this.itemB = new SpriteSheet(52, 5, 5);
        this.scale = 16;
        this.mode = 2;
        for (int i = 0; i < 10; ++i) {
            final Particle p = new Particle(this.x + MathUtil.randomNonZero(3), this.y + MathUtil.randomNonZero(3));
            p.vx = MathUtil.randomNonZero(5);
            p.vy = -5 + MathUtil.randomNonZero(5);
            p.tick = MathUtil.randomBelow(4);
            this.particles2.add(p);
        }
    }

    /**
     * Type 93 setup: a few droplets with gravity and 10 to 14 ticks of life. Under low graphics
     * the effect ends before any sheet is loaded.
     */
    private void initSplash() {
        if (GameCanvas.lowGraphics) {
            this.onStart();
            return;
        }
        if (this.variant == 2) {
            this.itemA = new SpriteSheet(110, 5, 5);
        } else if (this.variant == 1) {
            this.itemA = new SpriteSheet(52, 5, 5);
        } else {
            this.itemA = new SpriteSheet(54, 5, 5);
        }
        final int n = MathUtil.randomRange(4, 7);
        for (int i = 0; i < n; ++i) {
            final Particle p = new Particle(this.x + MathUtil.randomNonZero(5), this.y + MathUtil.randomNonZero(5));
            p.vx = MathUtil.randomSigned(1, 5);
            p.vy = -7 + MathUtil.randomRange(1, 4);
            p.life = MathUtil.randomRange(10, 14);
            p.frame = MathUtil.randomBelow(this.itemA.frameCount);
            this.particles2.add(p);
        }
    }

    /**
     * Type 32 setup: the effect starts 150 above its point and drops at 30 per tick, with a kind 1
     * column particle that step keeps moving at the effect's speed.
     */
    private void initSmoke2() {
        this.scale = 15;
        this.itemA = new SpriteSheet(66, 15, 55, 1);
        this.itemB = new SpriteSheet(67, 3, 25, 1);
        this.y -= 150;
        this.velY = 30;
        final Particle p = new Particle(this.x, this.y);
        p.vy = this.velY;
        p.kind = 1;
        p.frame = 0;
        p.life = 10;
        this.particles2.add(p);
    }

    /**
     * Type 31 setup: ten rising sparks around the point, each with a random start frame and a life
     * of 12 to 20 ticks.
     */
    private void playFlameBurst() {
        this.scale = 15;
        this.itemA = new SpriteSheet(66, 15, 55, 1);
        this.itemB = new SpriteSheet(67, 3, 25, 1);
        for (int i = 0; i < 10; ++i) {
            final Particle p = new Particle(this.x + MathUtil.randomNonZero(20), this.y - MathUtil.randomBelow(30) + 10);
            p.vy = -2 - MathUtil.randomBelow(4);
            p.kind = 0;
            p.frame = MathUtil.randomBelow(this.itemB.frameCount);
            p.life = MathUtil.randomRange(12, 20);
            this.particles2.add(p);
        }
    }

    /**
     * Type 84 setup: four particles, with odd indices shifted 4 to the positive side in vx so the
     * pieces split into two directions.
     */
    private void initSparkleTrail() {
        this.itemA = new SpriteSheet(199, 30, 16);
        this.scale = 10;
        for (int i = 0; i < 4; ++i) {
            final Particle p = new Particle();
            p.x = this.x + MathUtil.randomNonZero(10);
            p.y = this.y + MathUtil.randomNonZero(5);
            p.vx = -2 + (i % 2 << 2) + MathUtil.randomNonZero(2);
            p.vy = -1 + MathUtil.randomNonZero(3);
            p.frame = MathUtil.randomBelow(2);
            p.life = MathUtil.randomRange(6, 10);
            this.particles2.add(p);
        }
    }

    /**
     * Type 83 setup: three drops that bounce at the target's feet, with a one-second limit in
     * shortData measured from timestamp.
     */
    private void initHoverRing() {
        this.timestamp = GameCanvas.lastTime;
        this.itemA = new SpriteSheet(179, 54, 25);
        this.itemB = new SpriteSheet(121, 32, 32);
        this.shortData = 1000;
        for (int i = 0; i < 3; ++i) {
            final Particle p = new Particle();
            p.y = -MathUtil.randomBelow(30);
            p.vy = MathUtil.randomSigned(3, 8);
            p.frame = 3 + MathUtil.randomBelow(3);
            this.particles2.add(p);
        }
    }

    /**
     * Type 76 setup: 25 to 40 particles thrown in all directions. Frame 0 uses itemA and frames 1
     * and 2 use itemB, and the effect ends once every particle's life is over.
     */
    private void initDebris() {
        this.itemA = new SpriteSheet(51, 9, 9);
        this.itemB = new SpriteSheet(52, 5, 5);
        int n = MathUtil.randomRange(25, 40);
        for (int i = 0; i < n; ++i) {
            final Particle p = new Particle(this.x + MathUtil.randomNonZero(6), this.y + MathUtil.randomNonZero(6));
            p.life = MathUtil.randomRange(20, 30);
            p.vx = MathUtil.randomSigned(1, 6);
            p.vy = MathUtil.randomSigned(1, 6);
            p.frame = MathUtil.randomBelow(3);
            this.particles2.add(p);
        }
    }

    /**
     * Type 108 setup: 8 to 12 sparks. kind 0 draws from itemB and the rest from itemA, in the
     * block of four frames chosen by variant.
     */
    private void initSparkle2() {
        this.scale = MathUtil.randomRange(12, 18);
        this.itemB = new SpriteSheet(220, 9, 9, 4);
        this.itemA = new SpriteSheet(221, 5, 5, 4);
        int n = MathUtil.randomRange(8, 12);
        for (int i = 0; i < n; ++i) {
            final Particle p = new Particle();
            p.x = this.x + MathUtil.randomNonZero(3);
            p.y = this.y + MathUtil.randomNonZero(5);
            p.frame = MathUtil.randomBelow(4);
            p.kind = MathUtil.randomBelow(3);
            p.vy = MathUtil.randomSigned(1, 4) - 5;
            p.vx = MathUtil.randomBelow(6);
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            this.particles2.add(p);
        }
    }

    /**
     * Type 105 setup: screen-relative, placed 60 left or 100 right of the screen centre at y 40.
     * paint adds the camera's x, and step applies gravity to each spark.
     */
    private void initTimedBurst() {
        if (this.variant == 0) {
            this.x = GameConfig.screenWidth / 2 - 60;
        } else {
            this.x = GameConfig.screenWidth / 2 + 100;
        }
        this.y = 40;
        this.scale = MathUtil.randomRange(16, 22);
        this.itemA = new SpriteSheet(139, 10, 10);
        int n = MathUtil.randomRange(5, 9);
        for (int i = 0; i < n; ++i) {
            final Particle p = new Particle();
            p.x = this.x + MathUtil.randomNonZero(5);
            p.y = this.y + MathUtil.randomNonZero(7);
            p.frame = MathUtil.randomBelow(this.itemA.frameCount);
            p.kind = MathUtil.randomBelow(2);
            p.vy = -MathUtil.randomRange(6, 9);
            p.vx = MathUtil.randomRange(1, 4);
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            this.particles2.add(p);
        }
    }

    /**
     * Type 104 setup: six rising petals placed the same way as initTimedBurst, with more added at
     * ages 3 and 6.
     */
    private void initPetals() {
        if (this.variant == 0) {
            this.x = GameConfig.screenWidth / 2 - 60;
        } else {
            this.x = GameConfig.screenWidth / 2 + 100;
        }
        this.y = 40;
        this.itemA = new SpriteSheet(204, 7, 7);
        this.scale = 12;
        for (int i = 0; i < 6; ++i) {
            final Particle p = new Particle(this.x + MathUtil.randomNonZero(30), this.y + MathUtil.randomNonZero(10));
            p.life = MathUtil.randomRange(8, 11);
            p.vy = -MathUtil.randomRange(5, 7);
            this.particles2.add(p);
        }
    }

    /**
     * Type 103 setup: a 20-entry frame sequence with scale equal to its length; step changes alpha
     * at age 15.
     */
    private void initSequence() {
        this.itemA = new SpriteSheet(210, 63, 75, 44, 52);
        this.srcAlpha = new int[]{0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0};
        this.scale = this.srcAlpha.length;
    }

    /**
     * Type 102 setup: places the marker beside the target, 6 to one side by variant, matching what
     * step repeats every tick.
     */
    private void initTarget() {
        this.itemA = new SpriteSheet(207, 14, 14);
        this.itemB = new SpriteSheet(78, 22, 28);
        this.scale = 30;
        if (this.target != null) {
            if (this.variant == 0) {
                this.x = this.target.posX + 6;
            } else {
                this.x = this.target.posX - 6;
            }
            this.y = this.target.posY - this.target.hitHeight / 2 + 14;
        }
    }

    /**
     * Type 101 setup: four rising particles; paint draws them relative to the target, with more
     * added at ages 3 and 6.
     */
    private void initFlurry() {
        this.itemA = new SpriteSheet(204, 7, 7);
        this.scale = 12;
        for (int i = 0; i < 4; ++i) {
            final Particle p = new Particle(this.x + MathUtil.randomNonZero(20), this.y + MathUtil.randomNonZero(10));
            p.life = MathUtil.randomRange(8, 11);
            p.vy = -MathUtil.randomRange(5, 7);
            this.particles2.add(p);
        }
    }

    /**
     * Type 97 setup: aims at the target's feet with zoom 18, so the target must exist. step moves
     * until scale and then places a type 35 effect on the target.
     */
    private void initBeam() {
        this.zoom = 18;
        this.fitSize(this.target.posX - this.x, this.target.posY - this.y, null);
        this.itemA = new SpriteSheet(10, 40, 47);
        this.itemB = new SpriteSheet(183, 20, 54);
    }

    /**
     * Type 96 setup: starts 25 higher and builds one bolt from the effect to the target's
     * mid-height. Without a target it only sets hasPendingTarget.
     */
    private void initHoming() {
        if (this.target != null) {
            this.y -= 25;
            this.zoom = 16;
            this.itemA = new SpriteSheet(188, 9, 16);

            final Bolt bolt = new Bolt();
            final Bolt aimed = this.fitSizeTo(this.target.posX - this.x, this.target.posY - this.target.hitHeight / 2 - (this.y - this.target.jumpHeight), bolt, this.x, this.y, this.target.posX, this.target.posY - this.target.hitHeight / 2);
            this.particles2.add(aimed);
            return;
        }
        this.hasPendingTarget = true;
    }

    /**
     * Releases the shared palettes; initPalettes must run before any shard effect is created
     * again.
     */
    public static void clears() {
        SkillEffect.palettes = null;
    }

}
