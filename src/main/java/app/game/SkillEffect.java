/*
 * Runs short battle visual effects chosen by a numeric type code kept in the inherited flashTimer
 * field and refined by variant. A constructor stores position, direction, the owning actor aim and
 * sometimes a target found by id, then setupByType picks sprites, lifespan, speeds and first
 * particles and may spawn companion effects through BattleScene.addEffect. Each tick increments
 * age, moves the effect and its particles by type, spawns follow-ups at set ages and calls onSpawn
 * to mark the effect dead. render and renderAt draw by the same code, casting particles entries to
 * Particle, Projectile or MovingRect, so a type's setup, tick and drawing must agree.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import app.game.com.dorverio.onepiece.ImageLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

/**
 * Several inherited Actor2 fields change meaning by type: zoom is the per-tick step handed to
 * computeStep in aimed types, the gravity added to velY in types 6, 87, 126 and 128, and a radius
 * scale in type 113; height and padding hold a second point such as a launch point or burst
 * centre; count, stamp and kind drive the staged or timed types 126, 69 and 83.
 */
public final class SkillEffect extends Actor2 {

    /**
     * Sub-style of a type, read by setupByType, render and tick. Some types overwrite it: type 11
     * stores a sprite id in it, type 17 uses it as its lifespan, type 123 caps it at 3, and type
     * 54 drops values 4 and up to 0 on low graphics.
     */
    private byte variant = 0;
    /**
     * Per-effect particle list. Its entries are Particle objects for most types, Projectile
     * objects for types 7, 96 and 126, and MovingRect rays for types 30 and 85; render and tick
     * cast by type, so adding the wrong kind for a type throws ClassCastException at the cast.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second list used only by type 54 variant 1: outer ring points at age 6 that sit on tile 0 or
     * 2 are added here as well, live eight ticks and are drawn with the shadow image.
     */
    private ObjectList landed = new ObjectList();
    /**
     * Random frame start chosen in setup: added to the animation frame for type 13, and passed
     * where the facing argument goes for type 20; render for type 23 adds it too, but nothing in
     * this class sets it for that type, so it stays 0 there.
     */
    private int frameOffset = 0;
    /**
     * Actor found by Actor.find in the targeted constructor, or null. Types 24, 49, 69, 70, 83, 97
     * and 127 read it without a null check, so they must be built with that constructor and a
     * target that exists.
     */
    private Actor target3;
    /**
     * Cleared only by onRemove for type 22; while true, type 22 keeps flying and emitting its
     * trail, and once false updateOrbit waits for the trail to drain before ending.
     */
    private boolean drawing = true;
    /**
     * Per-age lookup table: frame indices read by age (or by particle age for type 119), except
     * for type 121 where it holds fill colours. Types that set lifespan to its length rely on tick
     * ending the effect before age reaches that length.
     */
    private int[] frameOrder;
    /**
     * Creation time in GameCanvas.lastTickTime units, set only by the constructors that take a
     * duration; types 30, 85 and 96 end once lastTickTime - startTime reaches duration.
     */
    private long startTime;
    private int duration;
    /**
     * Per-age upward offsets for type 127, one per tick of its flight; render subtracts
     * yOffsets[age] from posY while age is inside the array.
     */
    private int[] yOffsets;
    /**
     * Shared colour table for spark rays: one row per paletteIndex, three packed colour ints per
     * row, the last entry of a row being the one spawnSparks takes half the time. It is static,
     * built by cinitclone and dropped by clears.
     */
    private static int[][] palette;
    /**
     * Four colours chosen per burst, one per quadrant; render maps ray i to rayColors[i / 2]
     * because spawnSparks adds each ray and its opposite back to back.
     */
    private int[] rayColors;
    /**
     * Row of palette used by types 30 and 85, copied from variant in setup, so variant must be 0,
     * 1 or 2 for those types.
     */
    private int paletteIndex = 0;
    /**
     * Shortest and longest ray length handed to spawnSparks on every repeat of types 30 and 85;
     * setup fixes them at 10 and 20.
     */
    private int burstX;
    private int burstY;

    static {
        // Runs at class load: hands 47 to Static.regClass and then builds palette through
        // cinitclone.
        Static.regClass(47);
        cinitclone();
    }

    /**
     * Builds palette; it is also the way to restore the table after clears has set it to null,
     * since spawnSparks indexes it with no null check.
     */
    public static void cinitclone() {
        palette = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    /**
     * Constructor for timed types: besides the common fields it stores duration and the current
     * GameCanvas.lastTickTime, which types 30, 85 and 96 compare to decide when to stop.
     */
    public SkillEffect(short type, byte variant, int x, int y, int duration, byte direction, Actor aim) {
        age = 0;
        flashTimer = type;
        this.variant = variant;
        posX = x;
        posY = y;
        facing = direction;
        this.duration = duration;
        startTime = GameCanvas.lastTickTime;
        this.aim = aim;
        // phase defaults to 1 before setup because render divides age by phase; a case that leaves
        // it alone shows a new frame every tick.
        phase = 1;
        setupByType();
    }

    /**
     * Constructor without duration or end point: left and top are not set here, so aimed types
     * that measure from left - posX need one of the other constructors.
     */
    public SkillEffect(short type, byte variant, int x, int y, byte direction, Actor aim) {
        age = 0;
        flashTimer = type;
        this.variant = variant;
        posX = x;
        posY = y;
        facing = direction;
        this.aim = aim;
        phase = 1;
        setupByType();
    }

    /**
     * Constructor with an explicit end point in left and top, which aimed types such as 13, 23,
     * 49, 62, 73, 74, 75 and 78 measure their path or line length from.
     */
    public SkillEffect(short type, byte variant, int x, int y, int left, int top, byte direction, Actor aim) {
        age = 0;
        flashTimer = type;
        this.variant = variant;
        posX = x;
        posY = y;
        this.left = left;
        this.top = top;
        facing = direction;
        this.aim = aim;
        phase = 1;
        setupByType();
    }

    /**
     * Constructor for effects bound to a target: the target is looked up by id and type, its
     * position becomes the end point left/top, and duration and start time are recorded as in the
     * timed constructor.
     */
    public SkillEffect(short type, byte variant, int x, int y, short targetId, byte targetType, byte direction, Actor aim, int duration) {
        age = 0;
        flashTimer = type;
        this.variant = variant;
        posX = x;
        posY = y;
        facing = direction;
        this.aim = aim;
        target3 = Actor.find((int) targetId, targetType);
        // No such actor: the effect is marked dead at once and setupByType is skipped, so every
        // target3 read in setup sees a found actor when this constructor is used.
        if (target3 == null) {
            onSpawn();
            return;
        }
        this.duration = duration;
        startTime = GameCanvas.lastTickTime;
        left = target3.posX;
        top = target3.posY;
        // updateFacing is called once left and top hold the target position and before
        // setupByType, whose cases read facing.
        updateFacing();
        phase = 1;
        setupByType();
    }

    /**
     * Configures the effect for its type code: sprite and optional shadow, glow and trail images,
     * lifespan in ticks, phase (ticks each animation frame is held), speeds and any starting
     * particles. Cases that call computeStep leave lifespan to it. Several cases spawn a companion
     * effect at once through BattleScene.addEffect; codes without a case set nothing.
     */
    private void setupByType() {
        // Offset from position to end point, used by type 23; other aimed cases recompute it after
        // moving left and top onto the target.
        int dx = left - posX;
        int dy = top - posY;
        switch (flashTimer) {
            // Type 0: two ticks per frame; with tick ending it at age 6, ages 1 to 5 give frames
            // 0, 1, 1, 2, 2, wrapped by the sprite's frame count.
            case 0:
                phase = 2;
                lifespan = 6;
                sprite = new SpriteImage(3, 30, 50);
                return;
            case 1:
                phase = 1;
                lifespan = 4;
                sprite = new SpriteImage(6, 38, 38);
                return;
            case 2:
                sprite = new SpriteImage(195, 40, 27, 40, 27);
                shadow = new SpriteImage(32, 45, 45, 34, 34);
                lifespan = 5;
                return;
            case 3:
                sprite = new SpriteImage(18, 20, 21);
                phase = 1;
                lifespan = 4;
                return;
            case 4:
                // Type 4: variant above 0 swaps in another sprite and spawns a type 47 spray with
                // variant - 1, so variant 2 gives the four-particle spray and variant 1 the
                // two-particle one.
                sprite = new SpriteImage(19, 50, 54, 35, 38);
                if (variant > 0) {
                    sprite = new SpriteImage(107, 50, 54, 38, 41);
                    BattleScene.addEffect((short) 47, (byte) (variant - 1), posX, posY, facing, aim);
                }
                phase = 1;
                lifespan = 5;
                return;
            case 5:
                sprite = new SpriteImage(21, 20, 21);
                phase = 1;
                lifespan = 4;
                return;
            case 6:
                // Type 6 works in hundredths of a pixel: position is scaled by 100 below,
                // velocities come from randomizeVelocity in the same unit, and zoom 100 is added
                // to velY each tick, one pixel per tick squared. Render divides by 100.
                zoom = 100;
                sprite = new SpriteImage(298, 24, 24, 6);
                if (variant == 1 || variant == 2) {
                    if (variant == 2) {
                        sprite = new SpriteImage(299, 26, 26, 2);
                    }
                    shadow = new SpriteImage(27, 24, 24);
                }
                if (aim != null) {
                    // Colour row for the grid sprite, copied from the owner; render draws row
                    // health, column age / phase.
                    health = aim.colorIndex;
                }
                phase = 1;
                // Rolled lifespan; when it runs out tick marks the effect dead wherever the chip
                // is.
                lifespan = GameMath.range(12, 20);
                posX *= 100;
                posY *= 100;
                randomizeVelocity();
                return;
            case 7:
                // Type 7 fires four projectiles from beside the owner; target aliases aim here and
                // tick reads target.moveDir to aim them.
                target = aim;
                sprite = new SpriteImage(12, 15, 15);
                zoom = 24;
                lifespan = 20;
                posY -= 6;
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                // Vertical start is the owner's mid-body; this assignment replaces posY outright.
                posY = target.posY - target.bodyHeight / 2;
                return;
            case 8:
                sprite = new SpriteImage(30, 38, 38);
                phase = 2;
                lifespan = 6;
                return;
            case 9:
                sprite = new SpriteImage(34, 62, 64, 45, 46);
                phase = 2;
                lifespan = 6;
                return;
            case 10:
                // Type 10 adds GameMath.nextInt(3) to sprite id 15, picking one of several
                // neighbouring sheets at random.
                sprite = new SpriteImage(15 + GameMath.nextInt(3), 55, 55, 40, 40);
                phase = 2;
                lifespan = 6;
                return;
            case 11: {
                // Type 11 reuses variant as a sprite id: 14 plus twice nextInt(2), 14 or 16 for
                // results 0 and 1. The matching second image, id variant + 1, is added by tick at
                // age 2; the two ids take different constructor forms below.
                variant = (byte) (14 + (GameMath.nextInt(2) << 1));
                Particle p = new Particle();
                p.x = posX;
                p.y = posY;
                p.life = 6;
                if (variant == 14) {
                    p.sprite = new SpriteImage(variant, 55, 55);
                } else {
                    p.sprite = new SpriteImage(variant, 55, 55, 40, 40);
                }
                particles.add(p);
                phase = 2;
                lifespan = 6;
                // Also starts a type 93 spark shower at the same point.
                BattleScene.addEffect((short) 93, 0, posX, posY, facing, aim);
                return;
            }
            case 12:
                sprite = new SpriteImage(36, 28, 28);
                // Variant 1 swaps the sprite and adds a type 36 drifting puff.
                if (variant == 1) {
                    sprite = new SpriteImage(106, 28, 28);
                    BattleScene.addEffect((short) 36, 0, posX, posY, facing, aim);
                }
                phase = 2;
                lifespan = 6;
                return;
            case 13: {
                // Type 13 flies to the target's mid-body when a target is known, otherwise to the
                // constructor's left and top.
                if (target3 != null) {
                    left = target3.posX;
                    top = target3.posY - target3.bodyHeight / 2;
                }
                int toX = left - posX;
                int toY = top - posY;
                // Variant 3 has its own main sprite plus shadow trail and glow; variants 1 and 2
                // keep the default sprite and add the trail, with glow only for 2.
                if (variant == 3) {
                    shadow = new SpriteImage(69, 14, 48);
                    glow = new SpriteImage(27, 24, 32);
                    sprite = new SpriteImage(275, 35, 25);
                } else {
                    if (variant == 1 || variant == 2) {
                        shadow = new SpriteImage(69, 14, 48);
                        if (variant == 2) {
                            glow = new SpriteImage(27, 24, 32);
                        }
                    }
                    sprite = new SpriteImage(44, 25, 15);
                }
                phase = 1;
                zoom = 12;
                // zoom 12 is the per-tick speed for computeStep, which sets velX, velY and
                // lifespan here since this case assigns no lifespan; tick fires the hit when age
                // equals that lifespan.
                computeStep(toX, toY, null);
                // Random frame offset that render adds to the bolt's animation frame.
                frameOffset = GameMath.nextInt(sprite.frameCount);
                return;
            }
            case 14:
                sprite = new SpriteImage(42, 53, 48);
                // Type 14: drops 4 px per tick for four ticks; render only draws while age is
                // below 4.
                velY = 4;
                lifespan = 4;
                phase = 2;
                return;
            case 15:
                // Type 15 draws nothing itself: target aliases the owner and tick spawns three
                // type 16 slashes at ages 5, 10 and 15 before ending at 15.
                target = aim;
                lifespan = 15;
                return;
            case 16:
                lifespan = 3;
                // Type 16: a negative variant picks the other sheet; render uses the absolute
                // value of variant as the column and the owner's colour as the row.
                if (variant < 0) {
                    sprite = new SpriteImage(301, 80, 32, 3);
                } else {
                    sprite = new SpriteImage(300, 80, 25, 3);
                }
                if (aim != null) {
                    health = aim.colorIndex;
                }
                phase = 2;
                velX = -4;
                // Slides 4 px per tick, towards smaller x by default and larger x for facing 2,
                // for three ticks.
                if (facing == 2) {
                    velX = 4;
                    return;
                }
                break;
            case 17:
                sprite = new SpriteImage(39, 53, 28);
                // Type 17 holds its last frame for variant ticks; type 88 spawns it with variant
                // from GameMath.range(20, 30). tick keeps it six ticks past that for the fade.
                lifespan = variant;
                tint = -1;
                return;
            case 18:
                sprite = new SpriteImage(33, 62, 42, 40, 27);
                lifespan = 10;
                phase = 2;
                // Type 18 rises 2 px per tick for ten ticks.
                velY = -2;
                return;
            case 19:
                // Type 19 pairs a flash with a follow-on image: variant 0 uses sheets 14 and 15,
                // variant 1 uses 16 and 17, the same pairs type 11 plays; other variants leave
                // both images unset.
                if (variant == 0) {
                    sprite = new SpriteImage(14, 55, 55);
                    shadow = new SpriteImage(15, 55, 55, 40, 40);
                } else if (variant == 1) {
                    sprite = new SpriteImage(16, 55, 55, 40, 40);
                    shadow = new SpriteImage(17, 55, 55, 40, 40);
                }
                lifespan = 8;
                phase = 2;
                return;
            case 20:
                sprite = new SpriteImage(49, 70, 70, 50, 50);
                phase = 2;
                lifespan = 6;
                // Type 20: frameOffset from nextInt(8) is passed by render in the facing argument.
                frameOffset = GameMath.nextInt(8);
                return;
            case 21: {
                // Type 21 is skipped entirely on low graphics: onSpawn marks it dead and no
                // particles are made.
                if (GameCanvas.lowGraphic) {
                    onSpawn();
                    break;
                }
                phase = 2;
                sprite = new SpriteImage(48, 12, 11);
                shadow = new SpriteImage(30, 38, 38);
                lifespan = GameMath.range(12, 16);
                // GameMath.range(3, 7) debris bits around the point, each with a fixed random
                // frame and thrown upward; tick adds 1 to vy each tick as gravity.
                int count = GameMath.range(3, 7);
                for (int i = 0; i < count; i++) {
                    Particle p = new Particle();
                    p.x = posX + GameMath.nextNonZero(5);
                    p.y = posY + GameMath.nextNonZero(7);
                    p.frame = GameMath.nextInt(sprite.frameCount);
                    p.type = GameMath.nextInt(2);
                    p.vy = -GameMath.range(6, 9);
                    p.vx = GameMath.range(1, 4);
                    // Even-numbered bits get a negative sideways speed, so the spray spreads both
                    // ways.
                    if (i % 2 == 0) {
                        p.vx = -p.vx;
                    }
                    particles.add(p);
                }
                return;
            }
            case 22:
                // Type 22: variants 0 and 1 choose the sprite pair; the throw speed is range(2, 7)
                // sideways, mirrored for facing 0, and range(6, 10) upward.
                switch (variant) {
                    case 0:
                        sprite = new SpriteImage(51, 9, 9);
                        shadow = new SpriteImage(52, 5, 5);
                        break;
                    case 1:
                        sprite = new SpriteImage(53, 9, 9);
                        shadow = new SpriteImage(54, 5, 5);
                        break;
                    default:
                        break;
                }
                velX = GameMath.range(2, 7);
                if (facing == 0) {
                    velX = -velX;
                }
                velY = -GameMath.range(6, 10);
                // Replaced by 60 when updateOrbit switches to homing at age 10.
                lifespan = 30;
                return;
            case 23:
                // Type 23: a projectile from the spawn point to left/top at zoom 14 per tick;
                // height and padding keep the spawn point so render can show the launch glow there
                // for the first six ticks.
                zoom = 14;
                glow = new SpriteImage(50, 48, 48, 32, 32);
                phase = 2;
                sprite = new SpriteImage(0, 14, 14);
                shadow = new SpriteImage(52, 5, 5);
                height = posX;
                padding = posY;
                computeStep(dx, dy, null);
                return;
            case 24:
                // Type 24 reads target3 unguarded, so it needs the targeted constructor. Variant 0
                // sits on the target's mid-body, variant 1 eight pixels above its head; tick
                // re-applies the same placement every tick.
                posX = target3.posX;
                if (variant == 0) {
                    sprite = new SpriteImage(55, 32, 30);
                    lifespan = 6;
                    phase = 1;
                    posY = target3.posY - target3.bodyHeight / 2;
                    break;
                }
                if (variant == 1) {
                    sprite = new SpriteImage(56, 28, 15);
                    lifespan = 8;
                    phase = 2;
                    posY = target3.posY - target3.bodyHeight - 8;
                }
                return;
            case 25:
                // Type 25: variant 4 has its own sprite; variants 1 to 3 add a shadow, 2 and 3
                // also a glow, and render draws the glow trail only for 2.
                if (variant == 4) {
                    sprite = new SpriteImage(281, 29, 50);
                } else {
                    sprite = new SpriteImage(68, 28, 44);
                    if (variant == 1 || variant == 2 || variant == 3) {
                        shadow = new SpriteImage(69, 14, 48);
                        if (variant == 2 || variant == 3) {
                            glow = new SpriteImage(27, 24, 32);
                        }
                    }
                }
                // Shadow x, five pixels off the position: posX - 5 normally, posX + 5 for facing
                // 0.
                height = posX - 5;
                if (facing == 0) {
                    height = posX + 5;
                }
                phase = 2;
                lifespan = 6;
                // Variant 3 ends two ticks sooner.
                if (variant == 3) {
                    lifespan = 4;
                    return;
                }
                break;
            case 26:
                if (variant == 2) {
                    sprite = new SpriteImage(278, 70, 70);
                } else {
                    sprite = new SpriteImage(70, 52, 60, 36, 41);
                }
                phase = 1;
                lifespan = 6;
                // Type 26 frame table {0, 1, 2, 0, 3}; render draws it and a mirrored copy one
                // tick behind.
                frameOrder = new int[5];
                frameOrder[1] = 1;
                frameOrder[2] = 2;
                frameOrder[4] = 3;
                // Variant 1 uses {0, 2, 0} over four ticks.
                if (variant == 1) {
                    lifespan = 4;
                    frameOrder = new int[3];
                    frameOrder[1] = 2;
                    return;
                }
                break;
            case 27: {
                // Type 27: a projectile to the target's posX/posY rather than its mid-body, at
                // zoom 12; updateRising applies the hit.
                if (target3 != null) {
                    left = target3.posX;
                    top = target3.posY;
                }
                int toX = left - posX;
                int toY = top - posY;
                sprite = new SpriteImage(72, 32, 60);
                shadow = new SpriteImage(27, 24, 32);
                phase = 2;
                zoom = 12;
                computeStep(toX, toY, null);
                return;
            }
            case 28:
                phase = 1;
                sprite = new SpriteImage(9, 63, 21);
                lifespan = 24;
                velY = -3;
                // Type 28: a rising marker that snaps to target's mid-body when target is set,
                // then spawns a type 50 burst; tick rises 3 px per tick and adds more bursts.
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY - target.bodyHeight / 2;
                }
                BattleScene.addEffect((short) 50, 0, posX, posY, facing, aim);
                return;
            case 29:
                // Type 29: height and padding keep the launch point for the opening flash;
                // updateSpray recomputes the path and lifespan at age 1, so this lifespan of 20
                // only stands until then.
                height = posX;
                padding = posY;
                lifespan = 20;
                sprite = new SpriteImage(74, 60, 74);
                shadow = new SpriteImage(75, 82, 25);
                glow = new SpriteImage(18, 20, 21);
                return;
            case 30:
                // Type 30: a repeating spark burst. Its centre is kept in thousandths of a pixel,
                // zoom 5 is the base ray speed and burstX/burstY bound the ray length passed to
                // spawnSparks; updateBurst restarts the burst until duration has elapsed.
                paletteIndex = variant;
                height = posX * 1000;
                padding = posY * 1000;
                lifespan = GameMath.range(4, 6);
                zoom = 5;
                burstX = 10;
                burstY = 20;
                spawnSparks(zoom, burstX, burstY, 0);
                return;
            case 31:
                // Type 31: a rising flame column; spawnFlame makes the first flames and tick adds
                // the column at age 6.
                spawnFlame();
                return;
            case 32:
                // Type 32: a column dropping from 150 px above onto the point; see
                // spawnWaterSplash.
                spawnWaterSplash();
                return;
            case 33:
                lifespan = 8;
                // Type 33 draws nothing itself; tick uses the owner (target aliases aim) to place
                // a type 25 effect at age 5.
                target = aim;
                return;
            case 34:
                sprite = new SpriteImage(104, 30, 30);
                phase = 2;
                lifespan = 6;
                return;
            case 35:
                sprite = new SpriteImage(89, 28, 44);
                phase = 2;
                lifespan = 6;
                return;
            case 36:
                sprite = new SpriteImage(78, 22, 28);
                // Type 36: drifts up 3 px per tick with a small random sideways speed for
                // GameMath.range(7, 12) ticks.
                velX = GameMath.nextNonZero(2);
                velY = -3;
                lifespan = GameMath.range(7, 12);
                return;
            case 37:
                // Type 37: like 29, height/padding hold the launch point and updateSweep re-aims
                // at age 1; variant 1 adds a glowing trail and a different impact effect.
                height = posX;
                padding = posY;
                lifespan = 20;
                sprite = new SpriteImage(69, 14, 48);
                if (variant == 1) {
                    shadow = new SpriteImage(103, 35, 19, 35, 19);
                    glow = new SpriteImage(18, 20, 21);
                    return;
                }
                shadow = new SpriteImage(102, 35, 19);
                return;
            case 38:
                lifespan = 5;
                // Type 38 draws only its particles; variant picks the sparkle sheet.
                if (variant == 1) {
                    sprite = new SpriteImage(104, 30, 30);
                    return;
                }
                if (variant == 2) {
                    sprite = new SpriteImage(243, 36, 36);
                    return;
                }
                sprite = new SpriteImage(82, 30, 30);
                return;
            case 39:
                lifespan = 8;
                // Type 39 hovers 20 px above the target's head and, once past its lifespan, chains
                // into type 40 and a type 108 burst.
                if (target3 != null) {
                    posX = target3.posX;
                    posY = target3.posY - target3.bodyHeight - 20;
                }
                sprite = new SpriteImage(95, 32, 27);
                return;
            case 40:
                lifespan = 6;
                if (target3 != null) {
                    posX = target3.posX;
                    posY = target3.posY - target3.bodyHeight - 20;
                }
                sprite = new SpriteImage(95, 32, 27);
                shadow = new SpriteImage(97, 56, 31);
                glow = new SpriteImage(96, 28, 79);
                // Variant 1 adds a second falling column, drawn 12 px to the other side of the
                // first.
                if (variant == 1) {
                    trail = new SpriteImage(96, 28, 79);
                    return;
                }
                break;
            case 41:
                lifespan = 4;
                sprite = new SpriteImage(93, 64, 48, 41, 31);
                return;
            case 42:
                lifespan = 4;
                sprite = new SpriteImage(98, 78, 70, 56, 50);
                return;
            case 44:
                lifespan = 9;
                target = aim;
                return;
            case 45:
                tint = -1;
                sprite = new SpriteImage(168, 112, 69, 89, 55);
                lifespan = 8;
                phase = 2;
                return;
            case 46:
                lifespan = 8;
                sprite = new SpriteImage(24, 15, 240);
                shadow = new SpriteImage(26, 40, 20);
                BattleScene.addEffect((short) 59, 0, posX, posY, facing, aim);
                return;
            case 47: {
                sprite = new SpriteImage(78, 22, 28);
                // Type 47: two particles leave the point in opposite diagonal directions with the
                // same speed from randomSigned(1, 4); variant 1 adds the other diagonal pair,
                // which lives a little longer. The effect ends when all have expired, regardless
                // of lifespan.
                int speed = GameMath.randomSigned(1, 4);
                Particle p = new Particle(posX, posY);
                p.vx = speed;
                p.vy = -3;
                p.life = GameMath.range(7, 12);
                particles.add(p);
                p = new Particle(posX, posY);
                p.vx = -speed;
                p.vy = 3;
                p.life = GameMath.range(7, 12);
                particles.add(p);
                if (variant == 1) {
                    p = new Particle(posX, posY);
                    p.vx = -speed;
                    p.vy = -3;
                    p.life = GameMath.range(10, 14);
                    particles.add(p);
                    p = new Particle(posX, posY);
                    p.vx = speed;
                    p.vy = 3;
                    p.life = GameMath.range(10, 14);
                    particles.add(p);
                }
                return;
            }
            case 48:
                // Type 48: variant 1 shares type 4's variant sprite; thirty sparks with gravity
                // are thrown out.
                if (variant == 1) {
                    sprite = new SpriteImage(107, 50, 54, 38, 41);
                } else {
                    sprite = new SpriteImage(108, 38, 38, 32, 32);
                }
                shadow = new SpriteImage(110, 5, 5);
                glow = new SpriteImage(109, 9, 9);
                lifespan = 30;
                phase = 2;
                for (int i = 0; i < 30; i++) {
                    Particle p = new Particle(posX + GameMath.nextNonZero(3), posY + GameMath.nextNonZero(3));
                    p.vx = GameMath.nextNonZero(5);
                    p.vy = -5 + GameMath.nextNonZero(5);
                    p.age = GameMath.nextInt(4);
                    // p.frame decides the image in render: below 2 draws from shadow, 2 and above
                    // from glow. nextInt(2 + variant) can reach 2 only when variant is at least 1,
                    // so with variant 0 every spark uses the shadow sheet unless spriteIndex is 1.
                    if (spriteIndex == 1) {
                        p.frame = GameMath.nextInt(shadow.frameCount);
                    } else {
                        p.frame = GameMath.nextInt(2 + variant);
                    }
                    particles.add(p);
                }
                return;
            case 49: {
                sprite = new SpriteImage(112, 20, 14);
                zoom = 12;
                int toX = left - posX;
                int toY = top - posY;
                computeStep(toX, toY, null);
                // Type 49: an arrow whose single frame is chosen by lookupAngleStep from the
                // flight angle; tick strikes target3 when the step count runs out.
                spriteIndex = lookupAngleStep(GameMath.angle(toX, toY));
                return;
            }
            case 50:
                // Type 50: ten sparks around the point that fall under gravity in tick; see
                // spawnRage2.
                spawnRage2();
                return;
            case 51:
                target = aim;
                lifespan = 16;
                // Type 51: a glow 20 px in front of the owner at its mid-body for 16 ticks; target
                // aliases aim.
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                posY = target.posY - target.bodyHeight / 2;
                shadow = new SpriteImage(23, 24, 24);
                sprite = new SpriteImage(27, 24, 24);
                return;
            case 52:
                sprite = new SpriteImage(118, 62, 64, 47, 48);
                lifespan = 8;
                phase = 2;
                // Also spawns a type 63 marker at the same point; type 58 does the same with a
                // different sheet.
                BattleScene.addEffect((short) 63, 0, posX, posY, facing, aim);
                return;
            case 53:
                sprite = new SpriteImage(121, 32, 32);
                lifespan = 12;
                phase = 2;
                return;
            case 54:
                // Type 54: three expanding rings made by updateSpray2; spawnSpray picks the sheet
                // by variant.
                spawnSpray();
                return;
            case 55:
                sprite = new SpriteImage(100, 15, 20);
                lifespan = 10;
                phase = 2;
                // Type 55 sits on target3 when present; tick keeps it there.
                if (target3 != null) {
                    posX = target3.posX;
                    posY = target3.posY;
                    return;
                }
                break;
            case 56:
                sprite = new SpriteImage(8, 40, 47, 40, 47);
                lifespan = 4;
                // Type 56 hides a target that is not in state 4; tick moves it at age 3 and shows
                // it again when the effect ends.
                if (target3 != null && target3.state != 4) {
                    target3.hidden = true;
                    return;
                }
                break;
            case 57:
                sprite = new SpriteImage(107, 50, 54, 38, 41);
                lifespan = 10;
                phase = 2;
                return;
            case 58:
                sprite = new SpriteImage(138, 62, 64, 47, 48);
                lifespan = 8;
                phase = 2;
                BattleScene.addEffect((short) 63, 0, posX, posY, facing, aim);
                return;
            case 59:
                // Type 59: debris that falls and settles; see spawnBurst and updateChase.
                spawnBurst();
                return;
            case 60:
                // Type 60: a scatter of particles with an opening flash; see spawnRing.
                spawnRing();
                return;
            case 61:
                phase = 1;
                lifespan = 4;
                sprite = new SpriteImage(143, 38, 38);
                return;
            case 62:
                tint = -1;
                // Type 62 picks its sheet by map type.
                if (TileMap.mapType == 2) {
                    sprite = new SpriteImage(154, 25, 21);
                } else {
                    sprite = new SpriteImage(151, 20, 15);
                }
                // One tick per 10 px of horizontal distance plus 20, forced odd so lifespan - 20
                // is odd and tick, which drops a marker only on odd ages, places the end marker at
                // that age. Example: a 95 px gap gives 9 + 20 = 29, markers at ages 1, 3, 5, 7 and
                // 9, the last one the end piece.
                lifespan = GameMath.abs(left - posX) / 10 + 20;
                if (lifespan % 2 == 0) {
                    lifespan++;
                }
                velX = 10;
                // Moves 10 px per tick toward left.
                if (left < posX) {
                    velX = -10;
                    return;
                }
                break;
            case 63:
                tint = -1;
                // Type 63: variants 0 to 2 pick a random row of three frames, higher variants use
                // variant itself as the row; paintFrame draws it.
                if (variant <= 2) {
                    spriteIndex = GameMath.nextInt(3);
                } else {
                    spriteIndex = variant;
                }
                sprite = new SpriteImage(245, 25, 21, 3);
                lifespan = GameMath.range(30, 50);
                return;
            case 64:
                if (variant == 1) {
                    sprite = new SpriteImage(279, 70, 70);
                } else {
                    sprite = new SpriteImage(169, 52, 60, 40, 46);
                }
                phase = 1;
                lifespan = 4;
                return;
            case 65:
                sprite = new SpriteImage(171, 153, 84, 100, 54);
                phase = 2;
                lifespan = 8;
                tint = -1;
                return;
            case 66:
                tint = -1;
                sprite = new SpriteImage(226, 13, 11, 3);
                lifespan = GameMath.range(15, 20);
                return;
            case 68:
                sprite = new SpriteImage(177, 48, 56, 40, 47);
                lifespan = 8;
                phase = 2;
                BattleScene.addEffect((short) 59, 0, posX, posY - 10, facing, aim);
                return;
            case 69:
                // Type 69 is timed by GameCanvas.lastTickTime rather than lifespan: stamp is now
                // and kind 3000 is the span after which tick ends it.
                stamp = GameCanvas.lastTickTime;
                setupHeavy2(2);
                kind = 3000;
                return;
            case 70:
                // Type 70 lasts 40 ticks with five bouncing bits; at age 30 tick moves target3 to
                // this effect's spawn point, saved in left/top by setupHeavy2.
                lifespan = 40;
                setupHeavy2(5);
                return;
            case 71:
                sprite = new SpriteImage(190, 30, 30);
                lifespan = 6;
                phase = 2;
                return;
            case 72:
                lifespan = 3;
                sprite = new SpriteImage(191, 60, 17);
                phase = 2;
                velX = -3;
                if (facing == 2) {
                    velX = 3;
                    return;
                }
                break;
            case 73:
                // Type 73: a line between (posX, posY) and (left, top) whose ends shift by zoom =
                // 2 px per tick; lifespan is the ticks the horizontal gap takes at that rate, plus
                // one. Example: a 40 px gap gives 21 ticks.
                zoom = 2;
                lifespan = GameMath.abs(left - posX) / zoom + 1;
                return;
            case 74:
                zoom = 2;
                lifespan = GameMath.abs(left - posX) / zoom + 1;
                tint = -1;
                return;
            case 75:
                // Type 75: an orb moving toward left/top at 5 px per tick; tick holds it still for
                // ten ticks first and extends its life by ten to match. Type 78 is the same at 8
                // px per tick.
                zoom = 5;
                sprite = new SpriteImage(192, 25, 25);
                shadow = new SpriteImage(51, 9, 9);
                glow = new SpriteImage(52, 5, 5);
                computeStep(left - posX, top - posY, null);
                return;
            case 76:
                spawnStars();
                return;
            case 77:
                phase = 2;
                sprite = new SpriteImage(85, 34, 34, 28, 28);
                lifespan = 12;
                return;
            case 78:
                zoom = 8;
                sprite = new SpriteImage(192, 25, 25);
                shadow = new SpriteImage(51, 9, 9);
                glow = new SpriteImage(52, 5, 5);
                computeStep(left - posX, top - posY, null);
                return;
            case 79:
                // Type 79 loads the level-up image once into Hud.levelUpSprite and reuses it for
                // later instances; variant is the frame drawn.
                if (Hud.levelUpSprite == null) {
                    Hud.levelUpSprite = new SpriteImage(ImageLoader.load("/interface/levelup.png"), 115, 35);
                }
                sprite = Hud.levelUpSprite;
                velY = -3;
                // Odd variants rise slower, 2 px per tick instead of 3.
                if (variant % 2 == 1) {
                    velY = -2;
                }
                lifespan = 18;
                spriteIndex = variant;
                return;
            case 80:
                sprite = new SpriteImage(11, 40, 50);
                lifespan = 4;
                phase = 2;
                return;
            case 81:
                sprite = new SpriteImage(106, 28, 28);
                lifespan = 6;
                phase = 2;
                return;
            case 82:
                sprite = new SpriteImage(198, 40, 40);
                shadow = new SpriteImage(85, 34, 34, 28, 28);
                lifespan = 6;
                phase = 2;
                return;
            case 83:
                // Type 83: like 69 but with three bits, a 1000-unit span and a flash over target3,
                // whose presence render relies on.
                spawnBolts();
                return;
            case 84:
                spawnLeaves();
                return;
            case 85:
                // Type 85: type 30's spark burst with a per-ray delay below 10, which render uses
                // to show sprite, shadow or line for each ray.
                paletteIndex = variant;
                height = posX * 1000;
                padding = posY * 1000;
                lifespan = GameMath.range(4, 6);
                zoom = 5;
                burstX = 10;
                burstY = 20;
                spawnSparks(zoom, burstX, burstY, 10);
                sprite = new SpriteImage(51, 9, 9);
                shadow = new SpriteImage(52, 5, 5);
                return;
            case 86:
                phase = 2;
                lifespan = 6;
                sprite = new SpriteImage(84, 64, 40);
                return;
            case 87:
                // Type 87: a falling chip in hundredths of a pixel, like type 6, with zoom 100 as
                // gravity; render draws frame variant * 3 + 2.
                zoom = 100;
                sprite = new SpriteImage(80, 30, 15);
                phase = 2;
                lifespan = GameMath.range(6, 12);
                posX *= 100;
                posY *= 100;
                randomizeVelocity();
                return;
            case 88:
                sprite = new SpriteImage(46, 70, 100, 49, 70);
                // Type 88 frame table: 0 for ages 0-2, 1 for 3-5, 2 for 6-12, 3 for 13-15, 4 for
                // 16-20.
                frameOrder = new int[21];
                frameOrder[3] = 1;
                frameOrder[4] = 1;
                frameOrder[5] = 1;
                frameOrder[6] = 2;
                frameOrder[7] = 2;
                frameOrder[8] = 2;
                frameOrder[9] = 2;
                frameOrder[10] = 2;
                frameOrder[11] = 2;
                frameOrder[12] = 2;
                frameOrder[13] = 3;
                frameOrder[14] = 3;
                frameOrder[15] = 3;
                frameOrder[16] = 4;
                frameOrder[17] = 4;
                frameOrder[18] = 4;
                frameOrder[19] = 4;
                frameOrder[20] = 4;
                // Lifespan equals the table length so tick ends it before age indexes past the
                // table.
                lifespan = frameOrder.length;
                // Starts a type 17 image whose variant, from range(20, 30), becomes its hold time.
                BattleScene.addEffect((short) 17, GameMath.range(20, 30), posX, posY, facing, aim);
                return;
            case 89:
                sprite = new SpriteImage(34, 62, 64, 45, 46);
                lifespan = 6;
                phase = 2;
                return;
            case 90:
                if (variant == 1) {
                    sprite = new SpriteImage(195, 40, 27, 40, 27);
                } else {
                    sprite = new SpriteImage(26, 40, 20);
                }
                phase = 2;
                lifespan = 4;
                return;
            case 91:
                lifespan = 4;
                // Type 91 plays frames 4, 3, 2, 0 over four ticks; type 92 plays 4, 4, 5, 5.
                frameOrder = new int[4];
                frameOrder[0] = 4;
                frameOrder[1] = 3;
                frameOrder[2] = 2;
                sprite = new SpriteImage(121, 32, 32);
                return;
            case 92:
                lifespan = 4;
                frameOrder = new int[]{4, 4, 5, 5};
                sprite = new SpriteImage(85, 34, 34, 28, 28);
                return;
            case 93:
                spawnTrail();
                return;
            case 95: {
                int count = GameMath.range(5, 8);
                for (int i = 0; i < count; i++) {
                    // Type 95: rising motes stored as offsets, drawn only by renderAt which adds
                    // the caller's world position. baseY records the start height so tick can loop
                    // each mote back after it rises 60 px; tick has no end condition for this
                    // type.
                    Particle p = new Particle(GameMath.nextNonZero(20), GameMath.nextInt(10));
                    p.baseY = p.y;
                    p.vy = -GameMath.range(2, 4);
                    particles.add(p);
                }
                return;
            }
            case 96:
                // Type 96: one projectile to the target's mid-body if a target exists; otherwise
                // spawnWave sets finished.
                spawnWave();
                return;
            case 97:
                // Type 97: a beam moving to target3 at 18 px per tick.
                spawnBeam();
                return;
            case 98:
                // Types 98 and 99 leave a sparkle every third tick; the main image here is drawn
                // as a grid sheet.
                sprite = new SpriteImage(92, 64, 126, 45, 89, 1);
                shadow = new SpriteImage(99, 32, 32);
                lifespan = 16;
                return;
            case 99:
                sprite = new SpriteImage(201, 64, 50, 45, 35);
                shadow = new SpriteImage(202, 40, 92, 30, 69, 1);
                glow = new SpriteImage(99, 32, 32);
                lifespan = 12;
                return;
            case 100:
                sprite = new SpriteImage(144, 37, 55);
                // Types 100 and 118 hold each frame three ticks; type 100 is drawn only through
                // renderAt.
                phase = 3;
                lifespan = 6;
                return;
            case 101:
                spawnDust();
                return;
            case 102:
                spawnSwirl();
                return;
            case 103:
                spawnArc();
                return;
            case 104:
                spawnFan();
                return;
            case 105:
                spawnCloud();
                return;
            case 106:
                lifespan = 10;
                sprite = new SpriteImage(101, 40, 47);
                return;
            case 107:
                spawnBurst();
                return;
            case 108:
                // Type 108 flags itself dead on low graphics but still builds its particles.
                if (GameCanvas.lowGraphic) {
                    dead = true;
                }
                spawnSnow();
                return;
            case 109:
                // Type 109 flags itself dead on low graphics but still finishes its setup.
                if (GameCanvas.lowGraphic) {
                    dead = true;
                }
                sprite = new SpriteImage(223, 19, 15);
                phase = 2;
                // Plays each frame once: frameCount frames at two ticks each.
                lifespan = sprite.frameCount * phase;
                // Offsets by a frame height, and for facing 2 by a frame width, because render
                // draws this type with 0 in the argument other types fill with 3 or 33.
                posY -= sprite.frameHeight;
                if (facing == 2) {
                    posX -= sprite.frameWidth;
                    return;
                }
                break;
            case 110:
            case 115:
                if (GameCanvas.lowGraphic) {
                    dead = true;
                }
                spawnBurst();
                return;
            case 111:
                // Type 111: a 60-tick pillar over target3 with a glow at its base and streaks
                // shooting up; the three streaks here are offsets from posX/posY, and tick adds
                // three more every odd tick.
                lifespan = 60;
                sprite = new SpriteImage(238, 30, 73);
                shadow = new SpriteImage(67, 3, 25, 1);
                glow = new SpriteImage(239, 38, 22, 38, 22);
                for (int i = 0; i < 3; i++) {
                    Particle p = new Particle(GameMath.nextNonZero(20), -5 + GameMath.nextInt(10));
                    p.vy = -GameMath.range(12, 20);
                    p.frame = GameMath.nextInt(shadow.frameCount);
                    particles.add(p);
                }
                return;
            case 112:
                tint = -1;
                // Type 112: one grid row per variant, four columns; tick advances spriteIndex in
                // the last six ticks.
                sprite = new SpriteImage(246, 49, 21, 35, 15, 4);
                lifespan = 40;
                return;
            case 113:
                sprite = new SpriteImage(252, 62, 64, 40, 41);
                shadow = new SpriteImage(174, 40, 40);
                zoom = 12;
                lifespan = 10;
                // Type 113: a four-armed spiral whose start angle is nextInt(90); zoom 12 scales
                // the arm radius per tick, and lifespan 10 bounds the end check.
                angle = GameMath.nextInt(90);
                return;
            case 114:
                velX = 3;
                if (facing == 0) {
                    velX = -3;
                }
                sprite = new SpriteImage(259, 30, 14);
                lifespan = 4;
                phase = 2;
                return;
            case 116:
                if (variant == 1) {
                    tint = -1;
                }
                sprite = new SpriteImage(268, 24, 32);
                lifespan = 20;
                return;
            case 117:
                tint = -1;
                sprite = new SpriteImage(269, 24, 10);
                if (GameMath.nextInt(3) == 0) {
                    spriteIndex = 1;
                }
                lifespan = GameMath.range(16, 30);
                return;
            case 118:
                sprite = new SpriteImage(144, 37, 55);
                phase = 3;
                lifespan = 6;
                return;
            case 119:
                setupWave();
                return;
            case 120:
                // Type 120: a random spriteIndex picks one of two image sets; sparks with index 1
                // also get a random row in p.stage for render's grid lookup.
                spriteIndex = GameMath.nextInt(2);
                if (spriteIndex == 0) {
                    sprite = new SpriteImage(108, 38, 38, 32, 32);
                    shadow = new SpriteImage(110, 5, 5);
                    glow = new SpriteImage(109, 9, 9);
                } else {
                    sprite = new SpriteImage(113, 25, 25);
                    shadow = new SpriteImage(221, 5, 5, 4);
                    glow = new SpriteImage(220, 9, 9, 4);
                }
                lifespan = 30;
                phase = 2;
                for (int i = 0; i < 30; i++) {
                    Particle p = new Particle(posX + GameMath.nextNonZero(3), posY + GameMath.nextNonZero(3));
                    p.vx = GameMath.nextNonZero(6);
                    p.vy = -7 + GameMath.nextNonZero(5);
                    p.age = GameMath.nextInt(4);
                    if (spriteIndex == 1) {
                        p.stage = GameMath.nextInt(9);
                    }
                    p.frame = GameMath.nextInt(3);
                    particles.add(p);
                }
                return;
            case 121:
                // flash colours, one per two frames
                frameOrder = new int[]{-1448732, -659216, -198408, -1, -1};
                // Sixteen ticks: age / 2 walks the five colours, holding the last, and render
                // skips odd ages from 10.
                lifespan = 16;
                return;
            case 122:
                lifespan = 10;
                phase = 2;
                sprite = new SpriteImage(289, 60, 60, 3);
                return;
            case 123:
                lifespan = 8;
                phase = 2;
                sprite = new SpriteImage(290, 60, 60, 4);
                // Type 123 has rows only up to 3; higher variants are capped there.
                if (variant > 3) {
                    variant = 3;
                    return;
                }
                break;
            case 124:
                sprite = new SpriteImage(246, 49, 21, 4);
                // Type 124 table: 3, 1, 0, then 5 for ages 3-23, then 0, 1, 2, 3. The value 5 is
                // not a grid frame: render treats it as the cue to draw two slices of the image
                // side by side.
                frameOrder = new int[28];
                frameOrder[0] = 3;
                frameOrder[1] = 1;
                frameOrder[3] = 5;
                frameOrder[4] = 5;
                frameOrder[5] = 5;
                frameOrder[6] = 5;
                frameOrder[7] = 5;
                frameOrder[8] = 5;
                frameOrder[9] = 5;
                frameOrder[10] = 5;
                frameOrder[11] = 5;
                frameOrder[12] = 5;
                frameOrder[13] = 5;
                frameOrder[14] = 5;
                frameOrder[15] = 5;
                frameOrder[16] = 5;
                frameOrder[17] = 5;
                frameOrder[18] = 5;
                frameOrder[19] = 5;
                frameOrder[20] = 5;
                frameOrder[21] = 5;
                frameOrder[22] = 5;
                frameOrder[23] = 5;
                frameOrder[25] = 1;
                frameOrder[26] = 2;
                frameOrder[27] = 3;
                lifespan = frameOrder.length;
                tint = -1;
                return;
            case 125:
                // Type 125 table: frames 0-3, held at 4 for ages 4-13, then back down to 0 at age
                // 17.
                frameOrder = new int[18];
                frameOrder[1] = 1;
                frameOrder[2] = 2;
                frameOrder[3] = 3;
                frameOrder[4] = 4;
                frameOrder[5] = 4;
                frameOrder[6] = 4;
                frameOrder[7] = 4;
                frameOrder[8] = 4;
                frameOrder[9] = 4;
                frameOrder[10] = 4;
                frameOrder[11] = 4;
                frameOrder[12] = 4;
                frameOrder[13] = 4;
                frameOrder[14] = 3;
                frameOrder[15] = 2;
                frameOrder[16] = 1;
                lifespan = frameOrder.length;
                sprite = new SpriteImage(294, 57, 57, 3);
                return;
            case 126:
                // Type 126: a lob that stops at its peak, charges and sends projectiles; see
                // setupHeavy and tick.
                setupHeavy();
                break;
            case 127:
                // Type 127: a thrown item from the owner to target3; see setupTargeted.
                setupTargeted();
                return;
            case 128:
                // Type 128: a short toss in hundredths of a pixel that spawns type 92 where it
                // ends.
                setupFast();
                return;
            default:
                break;
        }
    }

    /**
     * Launch for type 126 in hundredths of a pixel: random horizontal speed from randomSigned(100,
     * 300), upward speed 600 to 700, and zoom 50 as gravity, so velY reaches 0 after 12 to 14
     * ticks, which is where tick stops the flight.
     */
    private void setupHeavy() {
        sprite = new SpriteImage(302, 16, 16);
        shadow = new SpriteImage(192, 25, 25);
        glow = new SpriteImage(303, 49, 25);
        lifespan = 40;
        posX *= 100;
        posY *= 100;
        velX = GameMath.randomSigned(100, 300);
        velY = -GameMath.range(600, 700);
        zoom = 50;
    }

    /**
     * Launch for type 128: faster sideways, lower upward (400-600, so velY turns positive after 8
     * to 12 ticks of gravity 50), and a GameMath.range(10, 16) tick life after which tick spawns
     * type 92.
     */
    private void setupFast() {
        sprite = new SpriteImage(302, 16, 16);
        lifespan = GameMath.range(10, 16);
        posX *= 100;
        posY *= 100;
        velX = GameMath.randomSigned(200, 500);
        velY = -GameMath.range(400, 600);
        zoom = 50;
    }

    /**
     * Aims type 127 from just in front of the owner at the target; needs both aim and target3. It
     * sets the owner's action to 33, turns owner and effect to face the target, and precomputes
     * the arc.
     */
    private void setupTargeted() {
        sprite = new SpriteImage(302, 16, 16);
        lifespan = 40;
        zoom = 8;
        // Starts 6 px below the owner's mid-body.
        posY = aim.posY - aim.bodyHeight / 2 + 6;
        // The last digit of variant picks the drawn item; variant 10 and above makes tick hand off
        // to type 128 instead of 126.
        spriteIndex = variant % 10;
        aim.action = 33;
        if (target3.posX < aim.posX) {
            facing = 0;
            aim.moveDir = 0;
            posX -= 10;
        } else {
            facing = 2;
            aim.moveDir = 2;
            posX += 10;
        }
        // Aims 10 px above the target's position at zoom 8; computeStep sets lifespan, forced to
        // at least 1 below so the offset table has an entry.
        computeStep(target3.posX - posX, target3.posY - 10 - posY, null);
        if (lifespan <= 0) {
            lifespan = 1;
        }
        // vertical arc: rises for the first half, then falls back
        yOffsets = new int[lifespan];
        // Example: lifespan 6 gives mid 3 and offsets 3, 6, 9, 12, 9, 6, so the item peaks 12 px
        // up at age 3.
        yOffsets[0] = 3;
        int mid = lifespan / 2;
        for (int i = 1; i < yOffsets.length; ++i) {
            if (i <= mid) {
                yOffsets[i] = yOffsets[i - 1] + 3;
            } else {
                int k;
                if ((k = yOffsets[i - 1] - 3) < 0) {
                    k = 0;
                }
                yOffsets[i] = k;
            }
        }
    }

    /**
     * Type 119 setup: one wave segment moving 6 px per tick in the facing direction, drawn through
     * frameOrder by its own age; tick adds another every third tick while age < lifespan.
     */
    private void setupWave() {
        sprite = new SpriteImage(274, 22, 74, 3);
        phase = 1;
        lifespan = 7;
        // Variants 1 and 2 use short tables starting at frame 3; the default goes 0, 1, 2, 2, 2,
        // 1, 0.
        if (variant == 1) {
            frameOrder = new int[]{3, 4, 4, 4, 3};
            lifespan = 4;
        } else if (variant == 2) {
            frameOrder = new int[]{3, 4, 4, 3};
            lifespan = 4;
        } else {
            frameOrder = new int[7];
            frameOrder[1] = 1;
            frameOrder[2] = 2;
            frameOrder[3] = 2;
            frameOrder[4] = 2;
            frameOrder[5] = 1;
        }
        Particle p = new Particle();
        p.x = posX;
        p.y = posY;
        if (facing == 0) {
            p.vx = -6;
        } else {
            p.vx = 6;
        }
        // A segment's life equals the table length so it is removed before render would index past
        // the table.
        p.life = frameOrder.length;
        particles.add(p);
    }

    /**
     * Draws the effect for its type code. Most types show frame age / phase of sprite at
     * posX/posY; particle types loop over particles with the class the type stores there. Types
     * without a case, including 95 and 100, draw nothing here.
     */
    public final void render(Canvas2 canvas) {
        try {
            switch (flashTimer) {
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
                case 118:
                    // Plain animation types: frame age / phase, wrapped by frameCount, with facing
                    // applied.
                    sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, facing, 3, canvas);
                    return;
                case 2:
                    // Type 2: a burst over the first four ticks at frame age / 2, drawn 5 px up,
                    // over a shadow whose frame is age itself.
                    if (age < 4) {
                        sprite.drawFrame(age / 2, posX, posY - 5, 0, 3, canvas);
                    }
                    shadow.drawFrame(age, posX, posY, 0, 33, canvas);
                    return;
                case 6:
                    // Row health, column age / phase wrapped by framesPerRow; coordinates go back
                    // to pixels by / 100.
                    sprite.drawGridFrame(health * sprite.framesPerRow + age / phase % sprite.framesPerRow, posX / 100, posY / 100, facing, 3, canvas);
                    if (shadow != null) {
                        // The optional overlay flickers on a random frame each draw.
                        shadow.drawFrame(GameMath.nextInt(shadow.frameCount), posX / 100, posY / 100, facing, 3, canvas);
                        return;
                    }
                    break;
                case 7:
                    for (int i = 0; i < particles.size(); i++) {
                        // Projectile frames were set from the shot angle by lookupAngleStep in
                        // tick.
                        Projectile p = (Projectile) particles.get(i);
                        drawFrame(canvas, sprite, p.frame, p.x, p.y);
                    }
                    return;
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68:
                    sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, facing, 33, canvas);
                    return;
                case 11:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Each image animates by its own particle age.
                        p.sprite.drawFrame(p.age / phase % p.sprite.frameCount, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 13:
                    if (shadow != null) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle p = (Particle) particles.get(i);
                            shadow.drawFrame(p.age % shadow.frameCount, p.x, p.y, facing, 3, canvas);
                        }
                    }
                    // Type 13: trail first, then the bolt until the hit tick.
                    if (age <= lifespan) {
                        sprite.drawFrame((age / phase + frameOffset) % sprite.frameCount, posX, posY, facing, 3, canvas);
                        if (glow != null) {
                            glow.drawFrame(age % glow.frameCount, posX, posY, facing, 3, canvas);
                            return;
                        }
                    }
                    break;
                case 14:
                    if (age < 4) {
                        sprite.drawFrame(age / phase, posX, posY, 0, 33, canvas);
                        return;
                    }
                    break;
                case 16:
                    // Row health, column equal to the absolute value of variant.
                    sprite.drawGridFrame(health * sprite.framesPerRow + GameMath.abs(variant), posX, posY, facing, 3, canvas);
                    return;
                case 17: {
                    // Type 17: frames 0, 1, 2 over the first ticks, held at 2 until lifespan, then
                    // stepping down every three ticks. Example: lifespan 20 shows 2 for ages 2-22
                    // and 1 for 23-25; tick ends it at 26.
                    int frame = age;
                    if (age >= lifespan) {
                        frame = 2 - (age - lifespan) / 3;
                    } else if (frame > 2) {
                        frame = 2;
                    }
                    sprite.drawFrame(frame, posX, posY, 0, 3, canvas);
                    return;
                }
                case 19:
                    if (age < 6) {
                        sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, facing, 3, canvas);
                    }
                    if (age > 1) {
                        // With phase 2 the term 2 / phase is 1, so the follow-on image shows frame
                        // age - 1 from age 2.
                        shadow.drawFrame((age - 2 / phase) % shadow.frameCount, posX, posY, facing, 3, canvas);
                        return;
                    }
                    break;
                case 20:
                    // frameOffset goes in the facing slot.
                    sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, frameOffset, 3, canvas);
                    return;
                case 21:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Debris keeps its own frame; the flash plays over the first six ticks.
                        sprite.drawFrame(p.frame, p.x, p.y, 0, 3, canvas);
                    }
                    if (age < 6) {
                        shadow.drawFrame(age / phase % shadow.frameCount, posX, posY, facing, 3, canvas);
                        return;
                    }
                    break;
                case 22:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        shadow.drawFrame(p.age / phase % shadow.frameCount, p.x, p.y, facing, 3, canvas);
                    }
                    // The head is drawn only while drawing is true; after onRemove only the trail
                    // remains.
                    if (drawing) {
                        sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, facing, 3, canvas);
                        return;
                    }
                    break;
                case 23:
                    if (age < 6) {
                        // Launch glow at the spawn point (height, padding) for six ticks.
                        glow.drawFrame((age / phase + frameOffset) % glow.frameCount, height, padding, facing, 3, canvas);
                    }
                    if (age <= lifespan) {
                        sprite.drawFrame((age / phase + frameOffset) % sprite.frameCount, posX, posY, facing, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        shadow.drawFrame(p.age / phase % shadow.frameCount, p.x, p.y, facing, 3, canvas);
                    }
                    return;
                case 25:
                    sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, facing, 3, canvas);
                    if (variant != 1 && variant != 2 && variant != 3) {
                        break;
                    }
                    if (age < 4) {
                        // Shadow at the offset x from setup, first four ticks only.
                        shadow.drawFrame(age % shadow.frameCount, height, posY, facing, 3, canvas);
                    }
                    if (variant == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle p = (Particle) particles.get(i);
                            glow.drawFrame(p.age % glow.frameCount, p.x, p.y, facing, 3, canvas);
                        }
                        return;
                    }
                    break;
                case 26:
                    // Type 26 draws frameOrder[age] and a mirrored frameOrder[age - 1]. Example
                    // with the default five-entry table and lifespan 6: age 5 draws only the
                    // mirrored frame 3.
                    if (age < frameOrder.length) {
                        sprite.drawFrame(frameOrder[age], posX, posY, facing, 33, canvas);
                    }
                    if (age > 0 && age < frameOrder.length + 1) {
                        sprite.drawFrame(frameOrder[age - 1], posX, posY, facing == 0 ? 2 : 0, 33, canvas);
                        return;
                    }
                    break;
                case 27:
                    if (age <= lifespan) {
                        int frame;
                        // Frame grows every two ticks but stops at variant.
                        if ((frame = age / 2) > variant) {
                            frame = variant;
                        }
                        sprite.drawFrame(frame, posX, posY, facing, 3, canvas);
                    }
                    if (variant == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle p = (Particle) particles.get(i);
                            shadow.drawFrame(p.age % shadow.frameCount, p.x, p.y, facing, 3, canvas);
                        }
                        return;
                    }
                    break;
                case 29:
                    // Opening flash at the launch point, the moving bolt's shadow frame 0 from age
                    // 2, and the glow trail.
                    if (age >= 0 && age < 4) {
                        sprite.drawFrame(age / 2, height, padding, facing, 3, canvas);
                    }
                    if (age < lifespan && age > 1) {
                        shadow.drawFrame(0, posX, posY, facing, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        glow.drawFrame(p.age % glow.frameCount, p.x, p.y, facing, 3, canvas);
                    }
                    return;
                case 30:
                    for (int i = 0; i < particles.size(); i++) {
                        MovingRect rect;
                        if ((rect = (MovingRect) particles.get(i)) != null) {
                            int color = 0;
                            // Rays 2k and 2k + 1 are a ray and its opposite and share
                            // rayColors[k]; coordinates are divided back from thousandths.
                            if (i / 2 < rayColors.length) {
                                color = rayColors[i / 2];
                            }
                            canvas.setColor(color);
                            canvas.drawLine(rect.x1 / 1000, rect.y1 / 1000, rect.x2 / 1000, rect.y2 / 1000);
                            // Thick rays get a second line one pixel to the right.
                            if (rect.thick) {
                                canvas.drawLine(rect.x1 / 1000 + 1, rect.y1 / 1000, rect.x2 / 1000 + 1, rect.y2 / 1000);
                            }
                        }
                    }
                    return;
                case 31:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // type 1 marks the column, type 0 the flames, each drawn from its own
                        // sheet.
                        if ((p = (Particle) particles.get(i)).type == 1) {
                            sprite.drawGridFrame(p.age / 2 % sprite.frameCount, p.x, p.y, 0, 33, canvas);
                        } else if (p.type == 0) {
                            shadow.drawGridFrame((p.frame + p.age / 2) % shadow.frameCount, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 32:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        if ((p = (Particle) particles.get(i)).type == 1) {
                            // Same as type 31 but the column frames run backwards.
                            sprite.drawGridFrame(sprite.frameCount - 1 - p.age / 2 % sprite.frameCount, p.x, p.y, 0, 33, canvas);
                        } else if (p.type == 0) {
                            shadow.drawGridFrame((p.frame + p.age / 2) % shadow.frameCount, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 35:
                    sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, facing, 3, canvas);
                    return;
                case 37:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        glow.drawFrame(p.age % glow.frameCount, p.x, p.y, facing, 3, canvas);
                    }
                    if (age >= 0 && age < 6) {
                        // Launch flash at the saved origin for six ticks; then shadow frame age /
                        // 2, capped at 2, at the moving head.
                        sprite.drawFrame(age / 2, height, padding, facing, 3, canvas);
                    }
                    if (age < lifespan && age > 1) {
                        int frame;
                        if ((frame = age / 2) > 2) {
                            frame = 2;
                        }
                        shadow.drawFrame(frame, posX, posY, facing, 3, canvas);
                        return;
                    }
                    break;
                case 38:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.age % sprite.frameCount, p.x, p.y, facing, 3, canvas);
                    }
                    return;
                case 39: {
                    int frame;
                    if ((frame = age) > 2) {
                        // First three frames play once, then it flickers between frames 2 and 3 at
                        // random.
                        frame = 2 + GameMath.nextInt(2);
                    }
                    sprite.drawFrame(frame, posX, posY, facing, 3, canvas);
                    return;
                }
                case 40:
                    // Even ticks only: shadow under the icon and a column whose y moves 14 px
                    // further down each tick.
                    if (age % 2 == 0) {
                        shadow.drawFrame(0, posX, posY + 12, facing, 3, canvas);
                    }
                    sprite.drawFrame(3, posX, posY, facing, 3, canvas);
                    if (age % 2 == 0) {
                        if (variant == 1) {
                            // Variant 1 splits the column into two, 12 px either side.
                            trail.drawFrame(0, posX - 12, posY + 12 + age * 14, facing, 33, canvas);
                            glow.drawFrame(0, posX + 12, posY + 12 + age * 14, facing, 33, canvas);
                            return;
                        }
                        glow.drawFrame(0, posX, posY + 12 + age * 14, facing, 33, canvas);
                        return;
                    }
                    break;
                case 46:
                    // The icon is hidden at ages 2 and 5, where age % 3 is 2 before age 6, then
                    // stays; the shadow plays (age - 2) / 3, frames 0 and 1 over ages 2 to 7.
                    if (age % 3 <= 1 || age >= 6) {
                        sprite.drawFrame(0, posX, posY, facing, 33, canvas);
                    }
                    if (age >= 2 && age <= 7) {
                        shadow.drawFrame((age - 2) / 3, posX, posY + 5, facing, 33, canvas);
                        return;
                    }
                    break;
                case 47:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.age / phase % sprite.frameCount, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 48:
                case 50:
                    if (age < 10) {
                        sprite.drawFrame(age / 2, posX, posY, facing, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Frame below 2 picks the shadow sheet, else the glow sheet; both wrap by
                        // the shadow's frame count.
                        if ((p = (Particle) particles.get(i)).frame < 2) {
                            shadow.drawFrame(p.age / 2 % shadow.frameCount, p.x, p.y, 0, 3, canvas);
                        } else {
                            glow.drawFrame(p.age / 2 % shadow.frameCount, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 49:
                    // One fixed direction frame chosen in setup.
                    drawFrame(canvas, sprite, spriteIndex, posX, posY);
                    return;
                case 51:
                    if (age < lifespan) {
                        shadow.drawFrame(age % shadow.frameCount, posX, posY, facing, 3, canvas);
                        if (sprite != null) {
                            // Overlay on a random frame each draw for a flicker.
                            sprite.drawFrame(GameMath.nextInt(sprite.frameCount), posX, posY, facing, 3, canvas);
                            return;
                        }
                    }
                    break;
                case 54:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Variants 1 and 3 show frame 3 only; 4 to 7 use row spriteIndex of the
                        // grid; 8 alternates rows 2 and 3 by particle index; others animate by
                        // particle age.
                        if (variant != 1 && variant != 3) {
                            if (variant >= 4 && variant <= 7) {
                                sprite.drawGridFrame(spriteIndex * sprite.framesPerRow + p.age % sprite.framesPerRow, p.x, p.y, facing, 3, canvas);
                            } else if (variant == 8) {
                                sprite.drawGridFrame((2 + i % 2) * sprite.framesPerRow + p.age % sprite.framesPerRow, p.x, p.y, facing, 3, canvas);
                            } else {
                                sprite.drawFrame(p.age % sprite.frameCount, p.x, p.y, facing, 3, canvas);
                            }
                        } else {
                            sprite.drawFrame(3, p.x, p.y, facing, 3, canvas);
                        }
                    }
                    if (shadow != null) {
                        // Landed points, only filled for variant 1, use the shadow sheet.
                        for (int i = 0; i < landed.size(); i++) {
                            Particle p = (Particle) landed.get(i);
                            shadow.drawFrame(p.age / 2 % shadow.frameCount, p.x, p.y, facing, 33, canvas);
                        }
                        return;
                    }
                    break;
                case 56:
                    // First three ticks at the target's old spot (left/top), then counting frames
                    // down at the new position: age 3 draws frame 2.
                    if (age < 3) {
                        sprite.drawFrame(age, left, top, facing, 33, canvas);
                        return;
                    }
                    sprite.drawFrame(5 - age, posX, posY, facing, 33, canvas);
                    return;
                case 59:
                case 107:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.frame, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 60:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.frame, p.x, p.y, 0, 3, canvas);
                    }
                    if (variant == 2) {
                        // Variant 2 plays the whole flash once; other variants show it for six
                        // ticks.
                        if (age < shadow.frameCount) {
                            shadow.drawFrame(age / phase % shadow.frameCount, posX, posY, facing, 3, canvas);
                            return;
                        }
                        break;
                    }
                    if (age < 6) {
                        shadow.drawFrame(age / phase % shadow.frameCount, posX, posY, facing, 3, canvas);
                        return;
                    }
                    break;
                case 62:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        int frame = p.frame;
                        // All markers switch to their closing frames (+3) in the last three ticks.
                        if (age > lifespan - 4) {
                            frame += 3;
                        }
                        sprite.drawFrame(frame, p.x, p.y, facing, 3, canvas);
                    }
                    return;
                case 63:
                    paintFrame(canvas);
                    return;
                case 64:
                    // Drawn twice, with facing 0 and with facing 2, on the same spot.
                    sprite.drawFrame(age / phase, posX, posY, 0, 3, canvas);
                    sprite.drawFrame(age / phase, posX, posY, 2, 3, canvas);
                    return;
                case 66: {
                    // Same timing as paintFrame, with variant as the row: frame 1 for two ticks, 0
                    // in the middle, then 1 and 2 at the end.
                    int frame = 0;
                    if (age < 2) {
                        frame = 1;
                    } else if (age > lifespan - 4) {
                        frame = 2 - (lifespan - age) / 2;
                    }
                    sprite.drawGridFrame(variant * 3 + frame, posX, posY, facing, 3, canvas);
                    return;
                }
                case 69:
                case 70:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Bits are drawn on target3's x with their bouncing y offset added to its
                        // y.
                        sprite.drawFrame(p.frame, target3.posX, target3.posY + p.y, facing, 33, canvas);
                    }
                    return;
                case 72:
                    // Frame equal to the absolute value of variant.
                    sprite.drawFrame(GameMath.abs(variant), posX, posY, facing, 3, canvas);
                    return;
                case 73:
                    canvas.setColor(0);
                    canvas.drawLine(posX, posY, left, top);
                    return;
                case 74:
                    canvas.setColor(-1);
                    canvas.drawLine(posX, posY, left, top);
                    return;
                case 75:
                case 78:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Sparks: frame 0 uses the shadow sheet, others the glow sheet; the orb
                        // alternates frames 0 and 1 every two ticks until lifespan + 10.
                        if ((p = (Particle) particles.get(i)).frame == 0) {
                            shadow.drawFrame(p.age % shadow.frameCount, p.x, p.y, 0, 3, canvas);
                        } else {
                            glow.drawFrame(p.age % glow.frameCount, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    if (age < lifespan + 10) {
                        sprite.drawFrame(age / 2 % 2, posX, posY, 0, 3, canvas);
                        return;
                    }
                    break;
                case 76:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Frame 0 stars use the main sheet, others the shadow sheet.
                        if ((p = (Particle) particles.get(i)).frame == 0) {
                            sprite.drawFrame(p.age % sprite.frameCount, p.x, p.y, 0, 3, canvas);
                        } else {
                            shadow.drawFrame(p.age % shadow.frameCount, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 79:
                    // blinks during the first frames
                    if (age <= 6 && age % 2 != 0) {
                        break;
                    }
                    sprite.drawFrame(spriteIndex, posX, posY, 0, 3, canvas);
                    return;
                case 82:
                    shadow.drawFrame((age / phase + 3) % shadow.frameCount, posX, posY, facing, 33, canvas);
                    if (age < 4) {
                        sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, facing, 33, canvas);
                        return;
                    }
                    break;
                case 83:
                    if (age < 6) {
                        shadow.drawFrame(age, target3.posX, target3.posY - target3.bodyHeight / 2, facing, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.frame, target3.posX, target3.posY + p.y, facing, 33, canvas);
                    }
                    return;
                case 84:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // p.type goes in the facing slot.
                        sprite.drawFrame(p.frame, p.x, p.y, p.type, 3, canvas);
                    }
                    return;
                case 85:
                    for (int i = 0; i < particles.size(); i++) {
                        MovingRect rect;
                        if ((rect = (MovingRect) particles.get(i)) != null) {
                            // Per ray: delay below 4 shows the sprite at the ray start, 4 to 7 the
                            // shadow, 8 and up the coloured line as in type 30.
                            if (rect.delay < 4) {
                                sprite.drawFrame(rect.frame % sprite.frameCount, rect.x1 / 1000, rect.y1 / 1000, 0, 3, canvas);
                            } else if (rect.delay < 8) {
                                shadow.drawFrame(rect.frame % shadow.frameCount, rect.x1 / 1000, rect.y1 / 1000, 0, 3, canvas);
                            } else {
                                int color = 0;
                                if (i / 2 < rayColors.length) {
                                    color = rayColors[i / 2];
                                }
                                canvas.setColor(color);
                                canvas.drawLine(rect.x1 / 1000, rect.y1 / 1000, rect.x2 / 1000, rect.y2 / 1000);
                                if (rect.thick) {
                                    canvas.drawLine(rect.x1 / 1000 + 1, rect.y1 / 1000, rect.x2 / 1000 + 1, rect.y2 / 1000);
                                }
                            }
                        }
                    }
                    return;
                case 87:
                    // Row variant, third column.
                    sprite.drawFrame(variant * 3 + 2, posX / 100, posY / 100, facing, 3, canvas);
                    return;
                case 88:
                    // Draws column frameOrder[age] of the image's top row directly with drawRegion
                    // when the image is loaded.
                    if (age < frameOrder.length && sprite.getImage() != null) {
                        canvas.drawRegion(sprite.getImage(), frameOrder[age] * sprite.frameWidth, 0, sprite.frameWidth, sprite.frameHeight, 0, posX, posY, 33);
                        return;
                    }
                    break;
                case 91:
                case 92:
                    // Frame from the table; nothing once age passes its end.
                    if (age < frameOrder.length) {
                        sprite.drawFrame(frameOrder[age], posX, posY, facing, 3, canvas);
                        return;
                    }
                    break;
                case 93:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.frame, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 96:
                    for (int i = 0; i < particles.size(); i++) {
                        Projectile p = (Projectile) particles.get(i);
                        // All projectiles share frame age / 3 wrapped to three.
                        sprite.drawFrame(age / 3 % 3, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 97:
                    // Odd ticks show the shadow image, even ticks the beam.
                    if (age % 2 == 1) {
                        shadow.drawFrame(0, posX, posY, facing, 33, canvas);
                        return;
                    }
                    sprite.drawFrame(0, posX, posY, facing, 33, canvas);
                    return;
                case 98:
                    // Grid frames every three ticks for the first twelve, plus sparkles cycling
                    // five frames.
                    if (age < 12) {
                        sprite.drawGridFrame(age / 3, posX, posY, 0, 33, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        shadow.drawFrame(p.age % 5, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 99:
                    // Both layers every two ticks for the first eight, plus sparkles on the glow
                    // sheet.
                    if (age < 8) {
                        shadow.drawGridFrame(age / 2, posX, posY, 0, 33, canvas);
                        sprite.drawFrame(age / 2, posX, posY, 0, 33, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        glow.drawFrame(p.age % 5, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 101:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Particles are drawn relative to the target's position and skipped
                        // without one.
                        if (target3 != null) {
                            sprite.drawFrame(p.age, target3.posX + p.x, target3.posY + p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 102:
                    // Burst frames for ten ticks, a three-frame loop to age 26, then frames 3 and
                    // 4 alternating.
                    if (age < 10) {
                        sprite.drawFrame(age / 2 % sprite.frameCount, posX, posY, 0, 3, canvas);
                        return;
                    }
                    if (age < 26) {
                        shadow.drawFrame(age / 2 % 3, posX, posY, 0, 3, canvas);
                        return;
                    }
                    shadow.drawFrame(3 + age / 2 % 2, posX, posY, 0, 3, canvas);
                    return;
                case 103:
                    if (age < frameOrder.length && age >= 0) {
                        sprite.drawFrame(frameOrder[age], posX, posY, facing, 33, canvas);
                        return;
                    }
                    break;
                case 104:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // The camera x is added and y is used as stored, so the emitter placed
                        // from Screen.width stays put on screen horizontally.
                        sprite.drawFrame(p.age, Scene.camera.x + p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 105:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.frame, Scene.camera.x + p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 106:
                    sprite.drawFrame(age / 2 % sprite.frameCount, posX, posY, 0, 33, canvas);
                    return;
                case 108:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        if ((p = (Particle) particles.get(i)).type == 0) {
                            // Grid row per variant (variant * 4); type 0 particles use shadow,
                            // others sprite.
                            shadow.drawGridFrame(p.frame + (variant << 2), p.x, p.y, 0, 3, canvas);
                        } else {
                            sprite.drawGridFrame(p.frame + (variant << 2), p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 109:
                    // Passes 0 where other types pass 3, matching the offsets applied in setup.
                    sprite.drawFrame(age / phase % sprite.frameCount, posX, posY, facing, 0, canvas);
                    return;
                case 110:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // mode 1 bits, set by updateHoming, use the shadow grid with three columns
                        // per variant; others the sprite grid with four.
                        if ((p = (Particle) particles.get(i)).mode == 1) {
                            shadow.drawGridFrame(variant * 3 + p.frame, p.x, p.y, 0, 3, canvas);
                        } else {
                            sprite.drawGridFrame((variant << 2) + p.frame, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 111:
                    // Five stacked pillar segments, each randomly mirrored per draw, a base glow
                    // and streaks offset from the pillar.
                    for (int i = 0; i < 5; i++) {
                        sprite.drawFrame(0, posX, posY - i * sprite.frameHeight + 5, GameMath.nextInt(2) << 1, 33, canvas);
                    }
                    glow.drawFrame(age / 2 % glow.frameCount, posX, posY + 9, 0, 33, canvas);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        shadow.drawGridFrame(p.frame, posX + p.x, posY + p.y, facing, 33, canvas);
                    }
                    return;
                case 112:
                    sprite.drawGridFrame((variant << 2) + spriteIndex, posX, posY, facing, 3, canvas);
                    return;
                case 113:
                    // Drawn from the last-added point back to the first, dividing thousandths back
                    // to pixels; the core plays every three ticks while frames remain.
                    for (int i = particles.size() - 1; i >= 0; i--) {
                        Particle p = (Particle) particles.get(i);
                        shadow.drawFrame(p.age / 2 % shadow.frameCount, p.x / 1000, p.y / 1000, 0, 33, canvas);
                    }
                    if (age / 3 < sprite.frameCount) {
                        sprite.drawGridFrame(age / 3, posX, posY, facing, 33, canvas);
                        return;
                    }
                    break;
                case 115:
                    // Type 115: a fixed shadow under the debris.
                    shadow.drawFrame(0, posX, posY, 0, 33, canvas);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.frame, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 116:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        sprite.drawFrame(p.age % sprite.frameCount, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 117:
                    // Frame 0 throughout except age lifespan - 1, which shows frame 1.
                    if (age > lifespan - 2 && age <= lifespan) {
                        sprite.drawFrame(lifespan - age, posX, posY, 0, 3, canvas);
                        return;
                    }
                    sprite.drawFrame(0, posX, posY, 0, 3, canvas);
                    return;
                case 119:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Each segment is drawn only while its age indexes the table.
                        if ((p = (Particle) particles.get(i)).age < frameOrder.length) {
                            sprite.drawGridFrame(frameOrder[p.age], p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 120:
                    if (age < 10) {
                        sprite.drawFrame(age / 2, posX, posY, facing, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // p.stage picks the grid row, p.age / 2 the column.
                        if ((p = (Particle) particles.get(i)).frame < 2) {
                            shadow.drawGridFrame(p.stage * shadow.framesPerRow + p.age / 2 % shadow.framesPerRow, p.x, p.y, 0, 3, canvas);
                        } else {
                            glow.drawGridFrame(p.stage * glow.framesPerRow + p.age / 2 % glow.framesPerRow, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 121:
                    // Colour index age / 2, held at the last entry.
                    spriteIndex = age / 2;
                    if (spriteIndex >= frameOrder.length) {
                        spriteIndex = frameOrder.length - 1;
                    }
                    // From age 10, odd ticks skip the fill, so the last colour blinks.
                    if (age >= 10 && age % 2 != 0) {
                        break;
                    }
                    canvas.setColor(frameOrder[spriteIndex]);
                    canvas.fillRect(Scene.camera.x, Scene.camera.y, Screen.width, Screen.height);
                    return;
                case 122:
                    sprite.drawGridFrame(age / phase, posX, posY, facing, 3, canvas);
                    return;
                case 123:
                    // Row variant, column age / phase.
                    sprite.drawGridFrame(variant * sprite.framesPerRow + age / phase, posX, posY, facing, 3, canvas);
                    return;
                case 124:
                    // 5 means two 30x21 slices taken from x 0 and x 19 of the image, placed 15 px
                    // either side of posX; other values are grid frames.
                    if (frameOrder[age] == 5) {
                        if (sprite.getImage() != null) {
                            canvas.drawRegion(sprite.getImage(), 0, 0, 30, 21, 0, posX - 15, posY, 3);
                            canvas.drawRegion(sprite.getImage(), 19, 0, 30, 21, 0, posX + 15, posY, 3);
                            return;
                        }
                        break;
                    }
                    sprite.drawGridFrame(frameOrder[age], posX, posY, 0, 3, canvas);
                    return;
                case 125: {
                    int x = posX;
                    // Shakes sideways for ages 0 to 2 and 11 to 13.
                    if (age < 3 || age > 10 && age < 14) {
                        x += GameMath.nextNonZero(3);
                    }
                    sprite.drawGridFrame(frameOrder[age], x, posY, 0, 33, canvas);
                    return;
                }
                case 126:
                    // Frame pair per variant: variant * 2 while flying (count 0) and after the
                    // return shot (count 3), variant * 2 + 1 while charging and shooting (counts 1
                    // and 2).
                    if (count != 0 && count != 3) {
                        sprite.drawFrame((variant << 1) + 1, posX / 100, posY / 100, facing, 3, canvas);
                    } else {
                        sprite.drawFrame(variant << 1, posX / 100, posY / 100, facing, 3, canvas);
                    }
                    if (spriteIndex == 1) {
                        shadow.drawFrame(spriteIndex / 2 % shadow.frameCount, height, padding, facing, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Projectile p;
                        if ((p = (Projectile) particles.get(i)).frame == 0) {
                            shadow.drawFrame(p.age / 2 % shadow.frameCount, p.x, p.y, facing, 3, canvas);
                        }
                        if (p.frame == 1) {
                            glow.drawFrame(0, p.x, p.y, facing, 3, canvas);
                        }
                    }
                    return;
                case 127: {
                    int y = posY;
                    // Lifts the item by the precomputed arc offset for this age.
                    if (age < yOffsets.length) {
                        y -= yOffsets[age];
                    }
                    sprite.drawGridFrame(spriteIndex << 1, posX, y, 0, 3, canvas);
                    return;
                }
                case 128:
                    // Frame variant * 2 at the pixel position.
                    sprite.drawFrame(variant << 1, posX / 100, posY / 100, facing, 3, canvas);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuffer("loi End typeeff=").append(flashTimer).toString();
            // Exceptions from any drawing call are caught and printed, so render returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Frame 1 for ages 0-1, frame 0 mid-life, then 2 - (lifespan - age) / 2 near the end: ages
     * lifespan - 3, - 2, - 1 give 1, 1, 2. Row spriteIndex of a three-column grid.
     */
    private void paintFrame(Canvas2 canvas) {
        int frame = 0;
        if (age < 2) {
            frame = 1;
        } else if (age > lifespan - 4) {
            frame = 2 - (lifespan - age) / 2;
        }
        sprite.drawGridFrame(spriteIndex * 3 + frame, posX, posY, facing, 3, canvas);
    }

    /**
     * Draws types 95 and 100, whose coordinates are offsets, at the caller's world position; other
     * types draw nothing here.
     */
    public final void renderAt(Canvas2 graphics, int worldX, int worldY) {
        switch (flashTimer) {
            case 95:
                for (int idx = 0; idx < particles.size(); idx++) {
                    Particle p = (Particle) particles.get(idx);
                    graphics.setColor(-1767416);
                    // Each mote is a bar one pixel wide and p.type pixels tall.
                    graphics.fillRect(p.x + worldX, p.y + worldY, 1, p.type);
                }
                return;
            case 100:
                sprite.drawFrame(age / phase % sprite.frameCount, posX + worldX, posY + worldY, facing, 3, graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Advances the effect one game tick: age goes up first, then the type's motion, spawning and
     * end test run. Ending means onSpawn, which sets dead; some types also wait for their
     * particles to drain.
     */
    public final void tick() {
        age++;
        switch (flashTimer) {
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
            case 125:
                // Plain timed types end on the tick their age reaches lifespan.
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 6:
            case 87:
            case 128:
                // Ballistic types in hundredths: move, then add zoom to velY.
                posX += velX;
                posY += velY;
                velY += zoom; // gravity
                if (age >= lifespan) {
                    // Type 128 leaves a type 92 image at its pixel position when it ends.
                    if (flashTimer == 128) {
                        BattleScene.addEffect((short) 92, 0, posX / 100, posY / 100, facing, aim);
                    }
                    onSpawn();
                    return;
                }
                break;
            case 7:
                // Advance shots; each finished shot is dropped and leaves a type 1 hit at its hit
                // point.
                for (int i = 0; i < particles.size(); i++) {
                    Projectile p = (Projectile) particles.get(i);
                    p.update();
                    if (p.age >= p.life) {
                        particles.remove(p);
                        LoginScreen2.addEffect((short) 1, 0, p.hitX, p.hitY, facing, aim);
                        i--;
                    }
                }
                if (age == 10 || age == 13 || age == 16 || age == 19) {
                    // Shots at ages 10, 13, 16 and 19 aim 140 px to one side, -140 when
                    // target.moveDir is 0 and +140 otherwise, level with the effect.
                    left = posX + (target.moveDir == 0 ? -140 : 140);
                    top = posY;
                    updateFacing();
                    int toX = left - posX;
                    int toY = top - posY;
                    int direction = GameMath.angle(toX, toY);
                    // computeStep fills the new projectile's step; its frame follows the shot
                    // angle.
                    Projectile p = computeStep(toX, toY, new Projectile());
                    p.frame = lookupAngleStep(direction);
                    particles.add(p);
                    LoginScreen2.addEffect((short) 3, 0, posX, posY, facing, aim);
                }
                // Ends only after lifespan and once every shot has landed.
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 11: {
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.age++;
                    if (p.age >= p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                // Second image of the pair at age 2, sprite id variant + 1.
                if (age == 2) {
                    Particle p = new Particle();
                    p.x = posX;
                    p.y = posY;
                    p.life = 6;
                    p.sprite = new SpriteImage(variant + 1, 55, 55);
                    particles.add(p);
                }
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                }
                return;
            }
            case 13: {
                // Impact tick: knockback on target3 plus a type 25 hit at left/top and a type 93
                // shower at the bolt.
                if (age == lifespan && target3 != null) {
                    applyKnockback(1, target3);
                    BattleScene.addEffect((short) 25, 0, left, top, facing, aim);
                }
                if (age >= lifespan) {
                    if (age == lifespan && target3 != null) {
                        BattleScene.addEffect((short) 93, 0, posX, posY, facing, aim);
                    }
                    if (particles.size() == 0) {
                        onSpawn();
                    }
                } else {
                    // In flight, variants 1 to 3 drop a trail point each tick; each lasts three
                    // ticks.
                    if (variant == 1 || variant == 2 || variant == 3) {
                        Particle p = new Particle(posX, posY);
                        particles.add(p);
                    }
                    posX += velX;
                    posY += velY;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.age++;
                    if (p.age >= 3) {
                        particles.remove(p);
                        i--;
                    }
                }
                return;
            }
            case 14:
            case 18:
                posY += velY;
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 15:
                // Three slashes near the owner's mid-body, 20, 30 and 20 px ahead, mirrored for
                // facing 0, with variants 1, 2, 1.
                if (age == 5) {
                    int offset = 20;
                    if (facing == 0) {
                        offset = -20;
                    }
                    LoginScreen2.addEffect((short) 16, 1, posX + offset, aim.posY - target.bodyHeight / 2 - 10 + 5, facing, aim);
                }
                if (age == 10) {
                    int offset = 30;
                    if (facing == 0) {
                        offset = -30;
                    }
                    LoginScreen2.addEffect((short) 16, 2, posX + offset, target.posY - target.bodyHeight / 2 + 5, facing, aim);
                }
                if (age == 15) {
                    int offset = 20;
                    if (facing == 0) {
                        offset = -20;
                    }
                    LoginScreen2.addEffect((short) 16, 1, posX + offset, target.posY - target.bodyHeight / 2 - 10 + 5, facing, aim);
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 16:
            case 72:
                // Slides by velX each tick until lifespan.
                posX += velX;
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 17:
                // Six extra ticks after lifespan for the fade in render.
                if (age >= lifespan + 6) {
                    onSpawn();
                    return;
                }
                break;
            case 21:
            case 105:
                // Particles move, then fall faster by 1 per tick; the effect ends at lifespan
                // whatever the particles are doing.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    p.vy++;
                }
                if (age >= lifespan) {
                    onSpawn();
                }
                return;
            case 22:
                updateOrbit();
                return;
            case 23:
                updateRain();
                return;
            case 24:
                // Keeps the marker on the target as it moves.
                if (target3 != null) {
                    posX = target3.posX;
                    if (variant == 0) {
                        posY = target3.posY - target3.bodyHeight / 2;
                    } else if (variant == 1) {
                        posY = target3.posY - target3.bodyHeight - 8;
                    }
                }
                if (age >= lifespan) {
                    onSpawn();
                }
                return;
            case 25:
                updateFalling();
                return;
            case 27:
                updateRising();
                return;
            case 28:
                posY += velY;
                if (age >= lifespan) {
                    onSpawn();
                }
                // Extra bursts at ages 3, 9 and 15, scattered sideways.
                if (age % 6 == 3 && age < 16) {
                    BattleScene.addEffect((short) 50, 0, posX + GameMath.nextNonZero(20), posY, facing, aim);
                }
                // While target3 lives (state not 4) the marker is pinned to its mid-body,
                // cancelling the rise.
                if (target3 != null && target3.state != 4) {
                    posX = target3.posX;
                    posY = target3.posY - target3.bodyHeight / 2;
                    return;
                }
                break;
            case 29:
                updateSpray();
                return;
            case 30:
                updateBurst();
                return;
            case 31:
                posY += velY;
                // Age 6 adds the column particle, type 1; from age 8 velY is -25 and the column
                // copies it each tick.
                if (age == 6) {
                    Particle p = new Particle(posX, posY);
                    p.vy = 0;
                    p.type = 1;
                    p.frame = 0;
                    p.life = 10;
                    particles.add(p);
                }
                if (age == 8) {
                    velY = -25;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.type == 1) {
                        p.vy = velY;
                    }
                    if (p.age >= p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                // New flames at ages 2, 5 and 8, four at a time.
                if (age < 10 && age % 3 == 2) {
                    for (int i = 0; i < 4; i++) {
                        Particle p = new Particle(posX + GameMath.nextNonZero(20), posY - GameMath.nextInt(30) + 10);
                        p.vy = -2 - GameMath.nextInt(4);
                        p.type = 0;
                        p.frame = GameMath.nextInt(shadow.frameCount);
                        p.life = GameMath.range(12, 20);
                        particles.add(p);
                    }
                }
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 32:
                // After age 5 the splash follows target3.
                if (target3 != null && age > 5) {
                    posX = target3.posX;
                    posY = target3.posY;
                }
                // Drops at ages 1, 2, 5, 8, 11 and 14 for lifespan 15, four each.
                if (age < lifespan && (age % 3 == 2 || age < 3)) {
                    for (int i = 0; i < 4; i++) {
                        Particle p = new Particle(posX + GameMath.nextNonZero(20), posY + GameMath.nextInt(30) - 72);
                        p.vy = 2 + GameMath.nextInt(4);
                        p.type = 0;
                        p.frame = GameMath.nextInt(shadow.frameCount);
                        p.life = GameMath.range(12, 20);
                        particles.add(p);
                    }
                }
                // The falling column stops at age 5: at 30 px per tick it has come down 120 of the
                // 150 px by then.
                if (age == 5) {
                    velY = 0;
                }
                posY += velY;
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.type == 1) {
                        p.vy = velY;
                    }
                    if (p.age >= p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 33:
                // With lifespan 8 this fires once, at age 5. The y is the owner's posY less jump
                // height and two thirds of body height, plus 10: bodyHeight 60 gives posY -
                // jumpHeight - 30.
                if (age % 5 == 0) {
                    int offset = 28;
                    if (facing == 0) {
                        offset = -28;
                    }
                    LoginScreen2.addEffect((short) 25, 2, aim.posX + offset, aim.posY - aim.jumpHeight - (aim.bodyHeight / 3 << 1) + 10, facing, aim);
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 35:
                // Type 35 adds no particles, so it ends at lifespan.
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 36:
                // Type 36 moves through age lifespan and ends the tick after.
                if (age <= lifespan) {
                    posX += velX;
                    posY += velY;
                }
                if (age > lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 37:
                updateSweep();
                return;
            case 38:
                updateRising2();
                return;
            case 39:
                // Follows the target's head each tick.
                if (target3 != null) {
                    posX = target3.posX;
                    posY = target3.posY - target3.bodyHeight - 20;
                }
                if (age > lifespan) {
                    onSpawn();
                    // Chains into type 40 on the same target, when there is one.
                    if (target3 != null) {
                        BattleScene.addEffect((short) 40, variant, target3.posX, target3.posY - target3.bodyHeight - 20, target3.id, target3.actorType, variant, aim);
                        BattleScene.addEffect((short) 108, 8, target3.posX, target3.posY - target3.bodyHeight / 2, (byte) 0, aim);
                    }
                    return;
                }
                break;
            case 40:
                if (target3 != null) {
                    posX = target3.posX;
                    posY = target3.posY - target3.bodyHeight - 20;
                    // At age 4 a type 38 sparkle lands on the target's mid-body.
                    if (age == 4) {
                        BattleScene.addEffect((short) 38, 0, target3.posX, target3.posY - target3.bodyHeight / 2, facing, aim);
                    }
                }
                if (age > lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 41:
                // Variant 1, first tick: jumps above the target and starts a type 39 there, which
                // then chains to 40.
                if (variant == 1 && age == 1 && target3 != null) {
                    posX = target3.posX;
                    posY = target3.posY - target3.bodyHeight - 20;
                    BattleScene.addEffect((short) 39, 0, target3.posX, target3.posY - target3.bodyHeight - 20, target3.id, target3.actorType, (byte) 0, aim);
                }
                if (age > lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 44:
                // Every fourth tick, ages 4 and 8 for lifespan 9, a type 35 image beside target,
                // 25 px ahead.
                if (age % 4 == 0) {
                    int offset = 25;
                    if (facing == 0) {
                        offset = -25;
                    }
                    LoginScreen2.addEffect((short) 35, 0, target.posX + offset, target.posY - target.jumpHeight - (target.bodyHeight / 3 << 1) + 10, facing, aim);
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 47:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                // Ends when every particle has expired.
                if (particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 48:
            case 50:
            case 120:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    p.vy++;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 49:
                posX += velX;
                posY += velY;
                if (age >= lifespan) {
                    // Arrival: a type 50 burst on target3 and knockback 2.
                    BattleScene.addEffect((short) 50, 0, target3.posX, target3.posY - target3.bodyHeight / 2, facing, aim);
                    applyKnockback(2, target3);
                    onSpawn();
                    return;
                }
                break;
            case 51:
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 54:
                updateSpray2();
                return;
            case 55:
                if (target3 != null) {
                    posX = target3.posX;
                    posY = target3.posY;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 56:
                // Age 3: the target is moved to this effect's position and its destination set to
                // match.
                if (age == 3 && target3 != null && target3.state != 4) {
                    target3.posX = posX;
                    target3.posY = posY;
                    target3.destX = posX;
                    target3.destY = posY;
                }
                if (age >= lifespan) {
                    // Unhides the target on exit even if setup never hid it.
                    if (target3 != null) {
                        target3.hidden = false;
                    }
                    onSpawn();
                    return;
                }
                break;
            case 59:
                updateChase();
                return;
            case 60:
            case 107:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 62:
                // Odd ages up to lifespan - 20 drop a marker: frame 0 first, 2 for the last, 1
                // between.
                if (age <= lifespan - 20 && age % 2 == 1) {
                    Particle p = new Particle(posX, posY);
                    if (age == 1) {
                        p.frame = 0;
                    } else if (age == lifespan - 20) {
                        p.frame = 2;
                    } else {
                        p.frame = 1;
                    }
                    particles.add(p);
                }
                posX += velX;
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 69:
            case 83:
                // Ends once kind units of GameCanvas.lastTickTime have passed since stamp.
                if (GameCanvas.lastTickTime - stamp >= kind) {
                    onSpawn();
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p;
                    // Bits bounce between y 0 and y -30, reversing when they reach either.
                    if ((p = (Particle) particles.get(i)).vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
                        p.vy = -p.vy;
                    }
                    p.y += p.vy;
                }
                return;
            case 70:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p;
                    if ((p = (Particle) particles.get(i)).vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
                        p.vy = -p.vy;
                    }
                    p.y += p.vy;
                }
                // Age 30: target3 goes to the saved spawn point.
                if (age == 30) {
                    target3.posX = left;
                    target3.posY = top;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 73:
            case 74:
                // Variant picks the coordinates moved: 3 adds zoom to posX and top, 0 subtracts it
                // from left and adds it to posY, 1 subtracts it from posX and top, 2 adds it to
                // left and subtracts it from posY.
                if (variant == 3) {
                    posX += zoom;
                    top += zoom;
                } else if (variant == 0) {
                    left -= zoom;
                    posY += zoom;
                } else if (variant == 1) {
                    posX -= zoom;
                    top -= zoom;
                } else if (variant == 2) {
                    left += zoom;
                    posY -= zoom;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 75:
            case 78:
                // Hovers for ten ticks, then moves; computeStep's lifespan counts from there,
                // hence lifespan + 10 below.
                if (age > 10) {
                    posX += velX;
                    posY += velY;
                }
                if (age < lifespan + 10) {
                    // The loop body runs once: one spark per tick.
                    for (int i = 0; i <= 0; i++) {
                        Particle p = new Particle(posX + GameMath.nextNonZero(4), posY + GameMath.nextNonZero(4));
                        p.frame = GameMath.nextInt(3);
                        p.vy = -1 + GameMath.nextInt(3);
                        p.vx = GameMath.nextNonZero(2);
                        p.life = 8 + GameMath.nextInt(4);
                        particles.add(p);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    p.vy++;
                    if (p.age >= p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                // Ends after the travel and once all sparks are gone.
                if (age >= lifespan + 10 && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 76:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 79:
                posY += velY;
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 84:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    // After life a leaf goes to frame 2 at +2, frame 3 at +4 and is removed at +6.
                    if (p.age > p.life) {
                        if (p.age - p.life == 2) {
                            p.frame = 2;
                        }
                        if (p.age - p.life == 4) {
                            p.frame = 3;
                        }
                        if (p.age - p.life == 6) {
                            particles.remove(p);
                            i--;
                        }
                    }
                }
                if (particles.size() == 0 && age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 85:
                updateBurst2();
                return;
            case 88:
                posY += velY;
                // velY is tested first, so once falling starts the table is no longer read; the
                // fall is set when frameOrder gives 4 at age 16, and the 21 entries cover every
                // age read before that.
                if (velY == 0 && frameOrder[age] == 4) {
                    velY = 3;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 93:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    p.vy++;
                    if (p.age >= p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                // Ends once its sparks are gone, from age 1.
                if (age > 0 && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 95:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    // Loops each mote back to its start after rising 60 px.
                    if (p.y < p.baseY - 60) {
                        p.y = p.baseY;
                    }
                }
                return;
            case 96:
                for (int i = 0; i < particles.size(); i++) {
                    Projectile p = (Projectile) particles.get(i);
                    p.age++;
                    // A projectile moves until its life runs out, then sticks to the target's
                    // mid-body.
                    if (p.age < p.life) {
                        p.x += p.vx;
                        p.y += p.vy;
                    } else {
                        if (target3 != null) {
                            p.vx = 0;
                            p.vy = 0;
                            p.x = target3.posX;
                            p.y = target3.posY - target3.bodyHeight / 2;
                        }
                        // Target missing, dead (state 4) or isInteractable: clear and end without
                        // the burst.
                        if (target3 == null || target3.state == 4 || target3.isInteractable()) {
                            particles.clear();
                            onSpawn();
                        }
                    }
                }
                // Duration elapsed: three type 4 hits around each projectile, at (x - 20, y - 20),
                // (x, y) and (x + 20, y - 20).
                if (GameCanvas.lastTickTime - startTime >= duration) {
                    for (int i = 0; i < particles.size(); i++) {
                        Projectile p = (Projectile) particles.get(i);
                        for (int j = 0; j < 3; j++) {
                            BattleScene.addEffect((short) 4, 0, p.x - 20 + j * 20, p.y - 20 + j % 2 * 20, facing, aim);
                        }
                    }
                    particles.clear();
                    onSpawn();
                    return;
                }
                break;
            case 97:
                posX += velX;
                posY += velY;
                // Hit image on the target when the beam arrives; the beam then runs five more
                // ticks.
                if (age == lifespan && target3 != null) {
                    BattleScene.addEffect((short) 35, 0, target3.posX, target3.posY - target3.bodyHeight / 2, facing, aim);
                }
                if (age >= lifespan + 5) {
                    onSpawn();
                    return;
                }
                break;
            case 98:
            case 99:
                // A sparkle every third tick until five ticks before the end; each lasts five
                // ticks.
                if (age % 3 == 0 && age <= lifespan - 5) {
                    Particle p = new Particle(posX + GameMath.nextNonZero(30), posY + GameMath.nextNonZero(10));
                    particles.add(p);
                }
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.age++;
                    if (p.age >= 5) {
                        particles.remove(p);
                        i--;
                    }
                }
                return;
            case 101:
            case 104:
                // Two waves of GameMath.range(4, 7) rising particles, at ages 3 and 6.
                if (age == 3 || age == 6) {
                    int count = GameMath.range(4, 7);
                    for (int i = 0; i < count; i++) {
                        Particle p = new Particle(posX + GameMath.nextNonZero(20), posY + GameMath.nextNonZero(10));
                        p.life = GameMath.range(8, 11);
                        p.vy = -GameMath.range(5, 7);
                        particles.add(p);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age > p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (particles.size() == 0 && age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 102:
                if (target3 != null) {
                    // Stays beside the target, 6 px right for variant 0 and left otherwise, 14 px
                    // below its mid-body point.
                    if (variant == 0) {
                        posX = target3.posX + 6;
                    } else {
                        posX = target3.posX - 6;
                    }
                    posY = target3.posY - target3.bodyHeight / 2 + 14;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 103:
                if (age == 15) {
                    tint = -1;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 106:
                // A target in state 4 is set to state 2 with action 10.
                if (target3 != null && target3.state == 4) {
                    target3.state = 2;
                    target3.action = 10;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 108:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p;
                    // Gravity only on even particle ages, half the pull of the other falling
                    // types.
                    if ((p = (Particle) particles.get(i)).age % 2 == 0) {
                        p.vy++;
                    }
                    p.update();
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 110:
            case 115:
                updateHoming();
                return;
            case 111:
                if (target3 != null) {
                    posX = target3.posX;
                    posY = target3.posY;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    // Streaks that climb past -210 relative to the pillar are dropped.
                    if (p.y < -210) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // Three new streaks every odd tick.
                if (age % 2 == 1) {
                    for (int i = 0; i < 3; i++) {
                        Particle p = new Particle(GameMath.nextNonZero(20), -5 + GameMath.nextInt(10));
                        p.vy = -GameMath.range(12, 20);
                        p.frame = GameMath.nextInt(shadow.frameCount);
                        particles.add(p);
                    }
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 112:
                // Last six ticks step spriteIndex 0, 1, 1, 2, 2, 3 as lifespan - age goes 6 to 1.
                if (age >= lifespan - 6) {
                    spriteIndex = 3 - (lifespan - age) / 2;
                } else {
                    spriteIndex = 0;
                }
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 113:
                // Type 113 starts a type 63 marker at age 1.
                if (age == 1) {
                    BattleScene.addEffect((short) 63, 3, posX, posY, facing, aim);
                }
                if (age < 8) {
                    // four spiral arms a quarter turn apart, coordinates scaled by 1000
                    Particle p1 = new Particle();
                    // Arm radius grows by zoom per tick horizontally and by zoom - 4 vertically,
                    // and the angle turns 5 degrees per tick. Example: age 3, zoom 12 puts the arm
                    // at cos(angle + 15) * 36 in x and sin(angle + 15) * 24 in y, before render's
                    // division.
                    p1.x = posX * 1000 + GameMath.cos(angle + age * 5) * age * zoom;
                    p1.y = posY * 1000 + GameMath.sin(angle + age * 5) * age * (zoom - 4);
                    p1.type = 0;
                    p1.stage = 0;
                    particles.add(p1);
                    Particle p2 = new Particle();
                    p2.x = posX * 1000 + GameMath.cos(angle + 90 + age * 5) * age * zoom;
                    p2.y = posY * 1000 + GameMath.sin(angle + 90 + age * 5) * age * (zoom - 4);
                    p2.type = 0;
                    p2.stage = 1;
                    particles.add(p2);
                    Particle p3 = new Particle();
                    p3.x = posX * 1000 + GameMath.cos(GameMath.normalizeAngle(angle + 180 + age * 5)) * age * zoom;
                    p3.y = posY * 1000 + GameMath.sin(GameMath.normalizeAngle(angle + 180 + age * 5)) * age * (zoom - 4);
                    p3.type = 0;
                    p3.stage = 2;
                    particles.add(p3);
                    Particle p4 = new Particle();
                    p4.x = posX * 1000 + GameMath.cos(GameMath.normalizeAngle(angle + 270 + age * 5)) * age * zoom;
                    p4.y = posY * 1000 + GameMath.sin(GameMath.normalizeAngle(angle + 270 + age * 5)) * age * (zoom - 4);
                    p4.type = 0;
                    p4.stage = 3;
                    particles.add(p4);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.age++;
                    // First tick of each point: if the tile under it is solid (not 0 or 2) it is
                    // removed, else a type 66 mark is left there; one in six also spawns a type
                    // 110 burst.
                    if (p.age == 1) {
                        if (p.type == 0) {
                            int tile;
                            if ((tile = GameCanvas.tileMap.tileAt(p.x / 1000, p.y / 1000)) != 0 && tile != 2) {
                                p.removed = true;
                            } else {
                                BattleScene.addEffect((short) 66, 1, p.x / 1000, p.y / 1000, facing, aim);
                            }
                        }
                        if (GameMath.nextInt(6) == 0) {
                            BattleScene.addEffect((short) 110, p.frame, p.x / 1000, p.y / 1000, facing, aim);
                        }
                    }
                    // Points last until age / 2 reaches the shadow frame count.
                    if (p.age / 2 >= shadow.frameCount || p.removed) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 114:
                posX += velX;
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 116:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.life) {
                        particles.remove(p);
                        i--;
                    }
                }
                // Long-lived bits: every fifth tick, half the time.
                if (age % 5 == 1 && age < lifespan && GameMath.nextInt(2) == 0) {
                    Particle p = new Particle();
                    p.x = posX + GameMath.nextNonZero(10);
                    p.y = posY + GameMath.nextInt(20);
                    p.vx = GameMath.nextNonZero(3);
                    p.vy = -GameMath.range(3, 7);
                    p.life = GameMath.range(12, 18);
                    particles.add(p);
                }
                // Short-lived bits every fourth tick.
                if (age % 4 == 1 && age < lifespan) {
                    Particle p = new Particle();
                    p.x = posX + GameMath.nextNonZero(15);
                    p.y = posY + GameMath.nextInt(20);
                    p.vx = GameMath.nextNonZero(3);
                    p.vy = -GameMath.range(3, 7);
                    p.life = GameMath.range(4, 7);
                    particles.add(p);
                }
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 117:
                if (age >= lifespan) {
                    onSpawn();
                    return;
                }
                break;
            case 119:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.life) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // A new wave segment every third tick while age < lifespan.
                if (age % 3 == 0 && age < lifespan) {
                    Particle p = new Particle();
                    p.x = posX;
                    p.y = posY;
                    if (facing == 0) {
                        p.vx = -6;
                    } else {
                        p.vx = 6;
                    }
                    p.life = frameOrder.length;
                    particles.add(p);
                }
                if (age >= lifespan && particles.size() == 0) {
                    onSpawn();
                    return;
                }
                break;
            case 126:
                for (int i = 0; i < particles.size(); i++) {
                    Projectile p = (Projectile) particles.get(i);
                    p.update();
                    if (p.age >= p.life) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // Stage 2 to 3: once the first shot has expired, a rising return shot and two type
                // 108 bursts appear at the effect.
                if (count == 2 && particles.size() == 0) {
                    count = 3;
                    Projectile p = new Projectile();
                    p.frame = 1;
                    p.life = 8;
                    p.x = posX / 100;
                    p.y = posY / 100;
                    p.vy = -4;
                    particles.add(p);
                    BattleScene.addEffect((short) 108, 7, posX / 100 - 4, posY / 100, facing, aim);
                    BattleScene.addEffect((short) 108, 7, posX / 100 + 4, posY / 100, facing, aim);
                }
                // Stage 1: charge for eight ticks, then send a shot from the owner's point
                // (aim.posX, aim.posY - 15) toward the effect and mark the owner busy.
                if (count == 1) {
                    spriteIndex++;
                    if (spriteIndex == 8) {
                        count = 2;
                        height = aim.posX;
                        padding = aim.posY - 15;
                        Projectile p = new Projectile();
                        int toX = posX / 100 - height;
                        int toY = posY / 100 - padding;
                        p.frame = 0;
                        computeStepAt(toX, toY, p, height, padding, posX / 100, posY / 100);
                        particles.add(p);
                        aim.busy = true;
                    }
                }
                // Stage 0: ballistic flight until velY is no longer negative; then the effect
                // freezes, starts a type 85 spark burst with 500 as duration at its pixel position
                // and moves to stage 1.
                if (count == 0) {
                    posX += velX;
                    posY += velY;
                    velY += zoom;
                    if (velY >= 0) {
                        velX = 0;
                        velY = 0;
                        zoom = 6;
                        count = 1;
                        BattleScene.addEffect((short) 85, 0, posX / 100, posY / 100, 500, facing, aim);
                        spriteIndex = 0;
                    }
                }
                // The 40-tick lifespan from setupHeavy ends the effect at any stage.
                if (age >= lifespan) {
                    onSpawn();
                }
                break;
            case 127:
                // First three ticks hold the owner in action 33 facing the throw.
                if (age < 4) {
                    aim.action = 33;
                    int targetX = target3.posX;
                    int ownerX = aim.posX;
                    aim.lookDir = facing;
                }
                posX += velX;
                posY += velY;
                if (age >= lifespan) {
                    // On arrival: variant 10 and up hands off to type 128, lower to type 126, with
                    // the item index as variant and target3 passed where the owner normally goes.
                    if (variant >= 10) {
                        BattleScene.addEffect((short) 128, spriteIndex, posX, posY, (byte) 0, target3);
                    } else {
                        BattleScene.addEffect((short) 126, spriteIndex, posX, posY, (byte) 0, target3);
                    }
                    onSpawn();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 25: trail points age out after three ticks; variants 2 and 3 add one on even ages while
     * alive; the effect ends after lifespan once the trail is empty.
     */
    private void updateFalling() {
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.age++;
            if (p.age >= 3) {
                particles.remove(p);
                i--;
            }
        }
        if (age >= lifespan) {
            if (particles.size() == 0) {
                onSpawn();
                return;
            }
        } else if ((variant == 2 || variant == 3) && age % 2 == 0) {
            Particle p = new Particle(posX + GameMath.nextNonZero(15), posY + GameMath.nextNonZero(20));
            particles.add(p);
        }
    }

    /**
     * Type 37 flight. Age 1 re-aims at target3's mid-body at zoom 14 and adds 2 to the computed
     * lifespan; the impact fires when age equals that lifespan. Trail points (variant 1 only) last
     * four ticks.
     */
    private void updateSweep() {
        if (age == lifespan) {
            applyKnockback(1, target3);
            if (variant == 1) {
                BattleScene.addEffect((short) 25, 0, left, top, facing, aim);
            } else {
                BattleScene.addEffect((short) 8, 0, left, top, facing, aim);
            }
            BattleScene.addEffect((short) 93, 2, left, top, facing, aim);
        }
        if (age >= lifespan) {
            if (particles.size() == 0) {
                onSpawn();
            }
        } else if (age > 0) {
            // The move at age 1 happens before the re-aim below, with whatever velX and velY held;
            // the computed step applies from age 2.
            if (variant == 1) {
                Particle p = new Particle(posX, posY);
                particles.add(p);
            }
            posX += velX;
            posY += velY;
        }
        if (age == 1) {
            if (target3 != null) {
                top = target3.posY - target3.bodyHeight / 2;
            }
            int toX = left - posX;
            int toY = top - posY;
            zoom = 14;
            computeStep(toX, toY, null);
            lifespan += 2;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.age++;
            if (p.age >= 4) {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Type 38: a sparkle at a random spot every even tick, each lasting six; ends after lifespan
     * once they are gone.
     */
    private void updateRising2() {
        if (age < lifespan && age % 2 == 0) {
            Particle p = new Particle();
            p.x = posX + GameMath.nextNonZero(20);
            p.y = posY + GameMath.nextNonZero(20);
            particles.add(p);
        }
        if (age > lifespan && particles.size() == 0) {
            onSpawn();
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.age++;
            if (p.age >= 6) {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Type 54: rings of 8, 12 and 24 points at ages 1, 3 and 6, spaced 45, 30 and 15 degrees; each
     * point lives three ticks.
     */
    private void updateSpray2() {
        // onSpawn here does not return, so the point lists still age on this tick.
        if (age >= lifespan) {
            onSpawn();
        }
        // three expanding rings of particles
        if (age == 1) {
            int deg = 0;
            for (int i = 0; i < 8; i++) {
                // Ring offsets are cos * radius / 1000 and sin * radius / 1000 with a wider x
                // radius: 45 by 35, then 65 by 45, then 85 by 55.
                Particle p = new Particle(posX + GameMath.cos(deg) * 45 / 1000, posY + GameMath.sin(deg) * 35 / 1000);
                particles.add(p);
                deg += 45;
            }
        }
        if (age == 3) {
            int deg = 0;
            for (int i = 0; i < 12; i++) {
                Particle p = new Particle(posX + GameMath.cos(deg) * 65 / 1000, posY + GameMath.sin(deg) * 45 / 1000);
                particles.add(p);
                deg += 30;
            }
        }
        int index = 0;
        if (age == 6) {
            int deg = 0;
            for (int i = 0; i < 24; i++) {
                index++;
                Particle p = new Particle(posX + GameMath.cos(deg) * 85 / 1000, posY + GameMath.sin(deg) * 55 / 1000);
                particles.add(p);
                int tile;
                // Variant 1: outer points on tile 0 or 2 also land; a landing point whose count in
                // the ring is even starts a type 110 burst.
                if (variant == 1 && ((tile = GameCanvas.tileMap.tileAt(p.x, p.y)) == 0 || tile == 2)) {
                    landed.add(p);
                    if (index % 2 == 0) {
                        BattleScene.addEffect((short) 110, 0, p.x, p.y, facing, aim);
                    }
                }
                deg += 15;
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.age++;
            if (p.age >= 3) {
                particles.remove(p);
                i--;
            }
        }
        // Landed points last eight ticks; every second one removed in a tick spawns a type 63
        // marker.
        int removedCount = 0;
        for (int i = 0; i < landed.size(); i++) {
            Particle p = (Particle) landed.get(i);
            p.age++;
            if (p.age >= 8) {
                if (removedCount % 2 == 0) {
                    BattleScene.addEffect((short) 63, 0, p.x, p.y, facing, aim);
                }
                removedCount++;
                landed.remove(p);
                i--;
            }
        }
    }

    /**
     * Type 30: rays move each tick and all go at lifespan; then, unless duration has passed since
     * startTime, age resets to 0 with a new range(4, 6) lifespan and a fresh burst.
     */
    private void updateBurst() {
        for (int i = 0; i < particles.size(); i++) {
            MovingRect rect = (MovingRect) particles.get(i);
            rect.update();
            if (age >= lifespan) {
                particles.remove(rect);
                i--;
            }
        }
        if (age >= lifespan) {
            if (GameCanvas.lastTickTime - startTime >= duration) {
                particles.clear();
                onSpawn();
                return;
            }
            lifespan = GameMath.range(4, 6);
            age = 0;
            spawnSparks(zoom, burstX, burstY, 0);
        }
    }

    /**
     * Type 85: same as updateBurst but new rays get a delay below 10.
     */
    private void updateBurst2() {
        for (int i = 0; i < particles.size(); i++) {
            MovingRect rect = (MovingRect) particles.get(i);
            rect.update();
            if (age >= lifespan) {
                particles.remove(rect);
                i--;
            }
        }
        if (age >= lifespan) {
            if (GameCanvas.lastTickTime - startTime >= duration) {
                particles.clear();
                onSpawn();
                return;
            }
            lifespan = GameMath.range(4, 6);
            age = 0;
            spawnSparks(zoom, burstX, burstY, 10);
        }
    }

    /**
     * Type 29 flight: like updateSweep but every flying tick leaves a trail point, and the hit is
     * always a type 25.
     */
    private void updateSpray() {
        if (age == lifespan) {
            applyKnockback(1, target3);
            BattleScene.addEffect((short) 25, 0, left, top, facing, aim);
        }
        if (age >= lifespan) {
            if (particles.size() == 0) {
                onSpawn();
            }
        } else if (age > 0) {
            Particle p = new Particle(posX, posY);
            particles.add(p);
            posX += velX;
            posY += velY;
        }
        if (age == 1) {
            if (target3 != null) {
                top = target3.posY - target3.bodyHeight / 2;
            }
            int toX = left - posX;
            int toY = top - posY;
            zoom = 14;
            computeStep(toX, toY, null);
            lifespan += 2;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.age++;
            if (p.age >= 4) {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Type 27 flight: impact when age equals lifespan; the type 19 variant is 0 only if lifespan
     * is below 3, else 1; variant 2 adds a trail pair 16 px above and below each tick and a type
     * 108 burst at the hit.
     */
    private void updateRising() {
        if (age == lifespan) {
            applyKnockback(1, target3);
            if (target3 != null) {
                BattleScene.addEffect((short) 19, age / 3 == 0 ? 0 : 1, target3.posX, target3.posY - target3.bodyHeight / 2, facing, aim);
                BattleScene.addEffect((short) 93, 0, target3.posX, target3.posY - target3.bodyHeight / 2, facing, aim);
                if (variant == 2) {
                    BattleScene.addEffect((short) 108, 6, target3.posX, target3.posY - target3.bodyHeight / 2, facing, aim);
                }
            }
        }
        if (age >= lifespan) {
            if (particles.size() == 0) {
                onSpawn();
            }
        } else {
            if (variant == 2) {
                Particle above = new Particle(posX, posY - 16);
                particles.add(above);
                Particle below = new Particle(posX, posY + 16);
                particles.add(below);
            }
            posX += velX;
            posY += velY;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.age++;
            if (p.age >= 3) {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Type 59: particles fall with gravity until age reaches p.stage, then stop; one that stops on
     * a solid tile (not 0 or 2) is set to age 100 and dropped.
     */
    private void updateChase() {
        if (age == 10) {
            tint = -1;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.update();
            if (p.age < p.stage) {
                p.vy++;
            } else if (p.age == p.stage) {
                p.vx = 0;
                p.vy = 0;
                int tile;
                if ((tile = GameCanvas.tileMap.tileAt(p.x, p.y)) != 0 && tile != 2) {
                    p.age = 100;
                }
            }
            if (p.age >= 100 || p.age >= p.life) {
                particles.remove(p);
                i--;
            }
        }
        if (age >= lifespan) {
            onSpawn();
        }
    }

    /**
     * Types 110 and 115: like updateChase, but a settled bit with frame 2 or 3 may, half the time
     * and not for 115, switch to mode 1, which render draws from the shadow grid and whose frame
     * climbs near the end of life.
     */
    private void updateHoming() {
        if (age == 10) {
            tint = -1;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.update();
            if (p.mode == 1) {
                // Example: life 50 gives frame 1 at age 49.
                if (p.age > p.life - 2) {
                    p.frame = 2 - (p.life - p.age);
                }
                if (p.frame > 2 || p.frame < 0) {
                    p.frame = 2;
                }
            }
            if (p.age < p.stage) {
                p.vy++;
            } else if (p.age == p.stage) {
                p.vx = 0;
                p.vy = 0;
                int tile;
                if ((tile = GameCanvas.tileMap.tileAt(p.x, p.y)) != 0 && tile != 2) {
                    p.age = 100;
                } else if (flashTimer != 115 && GameMath.nextInt(2) == 0 && (p.frame == 2 || p.frame == 3)) {
                    p.mode = 1;
                    p.frame = 0;
                }
            }
            if (p.age >= 100 || p.age >= p.life) {
                particles.remove(p);
                i--;
            }
        }
        // Ends after lifespan once empty, or at age 80 regardless; type 115's lifespan is
        // range(104, 130), so the age 80 limit is what ends it.
        if (age >= lifespan && particles.size() == 0 || age >= 80) {
            onSpawn();
        }
    }

    /**
     * Type 23 flight: three trail points per tick while age <= lifespan, a type 1 hit at left/top
     * on arrival, and points that sink 2 px per tick for up to four ticks.
     */
    private void updateRain() {
        if (age <= lifespan) {
            for (int i = 0; i < 3; i++) {
                Particle p = new Particle(posX + GameMath.nextNonZero(4), posY + GameMath.nextNonZero(4));
                p.age = GameMath.nextInt(3);
                particles.add(p);
            }
            posX += velX;
            posY += velY;
        }
        if (age == lifespan) {
            BattleScene.addEffect((short) 1, 0, left, top, facing, aim);
        }
        if (age >= lifespan && particles.size() == 0) {
            onSpawn();
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.y += 2;
            p.age++;
            if (p.age >= 4) {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Type 22: thrown for five ticks, paused to age 10, then steered toward target3 via
     * steerTowards; the trail falls 2 px a tick. After onRemove clears drawing, the effect ends
     * once the trail is gone and leaves a type 91 image.
     */
    private void updateOrbit() {
        if (drawing) {
            if (age % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    Particle p = new Particle(posX + GameMath.nextNonZero(4), posY + GameMath.nextNonZero(4));
                    p.age = GameMath.nextInt(3);
                    particles.add(p);
                }
            }
            if (age <= 5) {
                posX += velX;
                posY += velY;
            }
            if (age == 5) {
                velX = 0;
                velY = 0;
            }
            if (age == 10) {
                // switch to homing flight towards the target
                lifespan = 60;
                zoom = 10000;
                phase = 2;
                angle = 0;
                switch (facing) {
                    case 0:
                        angle = 180;
                        break;
                    case 2:
                        angle = 0;
                        break;
                    default:
                        break;
                }
                orbitSpeed = 4096;
                velX = 0;
                velY = 0;
                angleStep = 0;
                // Initial steering velocity from orbitSpeed and the facing angle, shifted right by
                // 10.
                orbitVelX = orbitSpeed * GameMath.cos(angle) >> 10;
                orbitVelY = orbitSpeed * GameMath.sin(angle) >> 10;
            }
            if (age >= 10) {
                steerTowards(target3, 0);
            }
        } else if (particles.size() == 0) {
            onSpawn();
            BattleScene.addEffect((short) 91, 0, posX, posY, facing, aim);
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.y += 2;
            p.age++;
            if (p.age >= 6) {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Removal request: type 22 only stops drawing and lets updateOrbit finish; other types end at
     * once.
     */
    public final void onRemove() {
        if (flashTimer == 22) {
            drawing = false;
            return;
        }
        onSpawn();
    }

    /**
     * Ends the effect: dead is set and age becomes -1.
     */
    public final void onSpawn() {
        dead = true;
        age = -1;
    }

    /**
     * Launch speeds for types 6 and 87 in hundredths of a pixel; variant 1 raises each lower bound
     * by 50 and each upper by 100. Example: variant 1 gives randomSigned(200, 500) sideways and
     * range(750, 1100) upward.
     */
    private void randomizeVelocity() {
        int extra = 0;
        if (variant == 1) {
            extra = 50;
        }
        velX = GameMath.randomSigned(extra + 150, 400 + (extra << 1));
        velY = -GameMath.range(extra + 700, 1000 + (extra << 1));
    }

    /**
     * Builds one burst of eight rays around (height, padding): four quadrant rays between 5 and
     * 175 degrees and an opposite for each, turned 180 degrees plus a small signed jitter. Each
     * ray spans from length + gap to gap out from the centre and moves by sin(dir) * step,
     * cos(dir) * step per update; both rays of a pair share a colour and thickness.
     */
    private void spawnSparks(int speed, int minLength, int maxLength, int maxDelay) {
        // Old rays are cleared only when age is -1, the value onSpawn leaves.
        if (age == -1) {
            particles.clear();
        }
        rayColors = new int[4];
        // Keeps the length range non-empty.
        if (maxLength <= minLength) {
            maxLength = minLength + 1;
        }
        for (int i = 0; i < 4; i++) {
            if (GameMath.nextInt(2) == 0) {
                // Half the time a random entry of the row, otherwise the row's last one.
                rayColors[i] = palette[paletteIndex][GameMath.nextInt(3)];
            } else {
                rayColors[i] = palette[paletteIndex][2];
            }
        }
        // two opposite rays per quadrant, fixed-point coordinates (x1000)
        for (int i = 0; i < 4; i++) {
            MovingRect rect = new MovingRect();
            // Quadrant i draws from 5 + 45i to 40 + 45i degrees: 5-40, 50-85, 95-130, 140-175.
            int fromDeg = 5 + i * 45;
            int toDeg;
            if ((toDeg = 45 + i * 45 - 5) <= fromDeg) {
                toDeg = fromDeg + 1;
            }
            int length = GameMath.range(minLength, maxLength);
            int step = GameMath.range(speed, speed + 3);
            int deg = GameMath.range(fromDeg, toDeg);
            int gap = GameMath.range(13, 23);
            boolean thick = GameMath.nextInt(4) == 0;
            int dir = GameMath.normalizeAngle(deg % 360);
            rect.set(height - GameMath.sin(dir) * (length + gap), padding - GameMath.cos(dir) * (length + gap), height - GameMath.sin(dir) * gap, padding - GameMath.cos(dir) * gap,
                    GameMath.sin(dir) * step, GameMath.cos(dir) * step, thick);
            if (maxDelay > 0) {
                rect.delay = GameMath.nextInt(maxDelay);
            }
            particles.add(rect);
            MovingRect opposite = new MovingRect();
            int oppositeDir = GameMath.normalizeAngle((dir + (180 + GameMath.randomSigned(2, 5))) % 360);
            opposite.set(height - GameMath.sin(oppositeDir) * (length + gap), padding - GameMath.cos(oppositeDir) * (length + gap), height - GameMath.sin(oppositeDir) * gap, padding - GameMath.cos(oppositeDir) * gap,
                    GameMath.sin(oppositeDir) * step, GameMath.cos(oppositeDir) * step, thick);
            if (maxDelay > 0) {
                opposite.delay = GameMath.nextInt(maxDelay);
            }
            particles.add(opposite);
        }
    }

    /**
     * Shared by types 69 and 70: count bouncing bits at offsets above the target, then the spawn
     * point is saved in left/top and the effect moves onto target3.
     */
    private void setupHeavy2(int count) {
        sprite = new SpriteImage(179, 54, 25);
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            p.y = -GameMath.nextInt(30);
            p.vy = GameMath.randomSigned(3, 8);
            p.frame = 3 + GameMath.nextInt(3);
            particles.add(p);
        }
        left = posX;
        top = posY;
        posX = target3.posX;
        posY = target3.posY;
    }

    /**
     * Debris for types 59, 107, 110 and 115. Default: count from range(4, 8) and lifespan from
     * range(34, 60), which replaces the first roll. Each bit settles at age p.stage in updateChase
     * or updateHoming; 107 is smaller and shorter, 110 adds a shadow sheet, 115 is larger and
     * long-lived.
     */
    private void spawnBurst() {
        lifespan = GameMath.range(24, 40);
        sprite = new SpriteImage(139, 10, 10);
        int count = GameMath.range(4, 8);
        lifespan = GameMath.range(34, 60);
        if (flashTimer == 107) {
            sprite = new SpriteImage(162, 10, 20);
            count = GameMath.range(3, 5);
            lifespan = GameMath.range(10, 16);
        } else if (flashTimer == 110) {
            sprite = new SpriteImage(227, 10, 10, 4);
            shadow = new SpriteImage(226, 13, 11, 3);
            lifespan = GameMath.range(34, 60);
        } else if (flashTimer == 115) {
            count = GameMath.range(10, 14);
            sprite = new SpriteImage(262, 20, 15);
            shadow = new SpriteImage(261, 61, 33);
            lifespan = GameMath.range(104, 130);
        }
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            p.x = posX + GameMath.nextNonZero(5);
            p.y = posY + GameMath.nextNonZero(7);
            p.frame = GameMath.nextInt(sprite.frameCount);
            // Tick at which the bit stops falling.
            p.stage = GameMath.range(12, 16);
            p.type = GameMath.nextInt(2);
            p.vy = GameMath.randomSigned(2, 5) - 6;
            p.vx = GameMath.nextInt(5);
            if (flashTimer == 110) {
                p.frame = GameMath.nextInt(4);
            } else if (flashTimer == 115) {
                p.y -= 15;
                if (i == 0) {
                    p.frame = 3;
                } else {
                    p.frame = GameMath.nextInt(3);
                }
                p.stage = GameMath.range(8, 12);
                // Type 115 bits live range(70, 100) ticks past landing.
                p.life = p.stage + GameMath.range(70, 100);
                p.vx = 1 + GameMath.nextInt(5);
                tint = -1;
            } else if (flashTimer == 107) {
                p.type = GameMath.nextInt(2);
                p.vy = GameMath.randomSigned(2, 5);
                p.vx = GameMath.range(2, 5);
            }
            // Even bits get a negative sideways speed.
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            particles.add(p);
        }
    }

    /**
     * Type 60 setup: variant 1 is fewer and shorter-lived, variant 2 swaps sheets; bits scatter
     * around the point with alternating sideways speed.
     */
    private void spawnRing() {
        lifespan = GameMath.range(10, 14);
        int count = GameMath.range(5, 9);
        if (variant == 1) {
            count = GameMath.range(3, 7);
            lifespan = GameMath.range(6, 10);
            shadow = new SpriteImage(79, 25, 25);
            sprite = new SpriteImage(142, 10, 10);
        } else if (variant == 2) {
            shadow = new SpriteImage(87, 35, 35, 28, 28);
            sprite = new SpriteImage(214, 8, 8);
        } else {
            shadow = new SpriteImage(141, 50, 54, 36, 39);
            sprite = new SpriteImage(142, 10, 10);
        }
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            p.x = posX + GameMath.nextNonZero(20);
            p.y = posY + GameMath.nextNonZero(20);
            p.frame = GameMath.nextInt(sprite.frameCount);
            p.type = GameMath.nextInt(2);
            p.vy = GameMath.randomSigned(1, 4);
            p.vx = GameMath.range(1, 4);
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            particles.add(p);
        }
    }

    /**
     * Type 54 setup: sheet per variant, with 4-7 sharing a grid sheet whose row is variant - 4 and
     * 8 using the same sheet; three initial points.
     */
    private void spawnSpray() {
        sprite = new SpriteImage(27, 24, 32);
        lifespan = 10;
        // Low graphics falls back to the plain variant for grid variants.
        if (GameCanvas.lowGraphic && variant >= 4) {
            variant = 0;
        }
        if (variant == 1) {
            sprite = new SpriteImage(99, 32, 32);
            shadow = new SpriteImage(138, 62, 64, 47, 48);
            lifespan = 14;
        } else if (variant == 2) {
            sprite = new SpriteImage(225, 24, 32);
        } else if (variant == 3) {
            sprite = new SpriteImage(85, 34, 34, 28, 28);
        } else if (variant >= 4 && variant <= 7) {
            spriteIndex = variant - 4;
            sprite = new SpriteImage(273, 24, 32, 3);
        } else if (variant == 8) {
            sprite = new SpriteImage(273, 24, 32, 3);
        }
        for (int i = 0; i < 3; i++) {
            Particle p = new Particle(posX + GameMath.nextNonZero(15), posY + GameMath.nextNonZero(15));
            particles.add(p);
        }
    }

    /**
     * Type 50 setup: ten sparks with staggered starting ages.
     */
    private void spawnRage2() {
        sprite = new SpriteImage(113, 25, 25);
        shadow = new SpriteImage(52, 5, 5);
        lifespan = 16;
        phase = 2;
        for (int i = 0; i < 10; i++) {
            Particle p = new Particle(posX + GameMath.nextNonZero(3), posY + GameMath.nextNonZero(3));
            p.vx = GameMath.nextNonZero(5);
            p.vy = -5 + GameMath.nextNonZero(5);
            p.age = GameMath.nextInt(4);
            particles.add(p);
        }
    }

    /**
     * Type 93: range(4, 7) sparks thrown up, sheet by variant; on low graphics the effect ends at
     * once instead.
     */
    private void spawnTrail() {
        if (GameCanvas.lowGraphic) {
            onSpawn();
            return;
        }
        if (variant == 2) {
            sprite = new SpriteImage(110, 5, 5);
        } else if (variant == 1) {
            sprite = new SpriteImage(52, 5, 5);
        } else {
            sprite = new SpriteImage(54, 5, 5);
        }
        int count = GameMath.range(4, 7);
        for (int i = 0; i < count; i++) {
            Particle p = new Particle(posX + GameMath.nextNonZero(5), posY + GameMath.nextNonZero(5));
            p.vx = GameMath.randomSigned(1, 5);
            p.vy = -7 + GameMath.range(1, 4);
            p.life = GameMath.range(10, 14);
            p.frame = GameMath.nextInt(sprite.frameCount);
            particles.add(p);
        }
    }

    /**
     * Type 32 setup: the effect starts 150 px up and falls at 30 px per tick, carrying one column
     * particle.
     */
    private void spawnWaterSplash() {
        lifespan = 15;
        sprite = new SpriteImage(66, 15, 55, 1);
        shadow = new SpriteImage(67, 3, 25, 1);
        posY -= 150;
        velY = 30;
        Particle p = new Particle(posX, posY);
        p.vy = velY;
        p.type = 1;
        p.frame = 0;
        p.life = 10;
        particles.add(p);
    }

    /**
     * Type 31 setup: ten rising flame bits with random frames and lives.
     */
    private void spawnFlame() {
        lifespan = 15;
        sprite = new SpriteImage(66, 15, 55, 1);
        shadow = new SpriteImage(67, 3, 25, 1);
        for (int i = 0; i < 10; i++) {
            Particle p = new Particle(posX + GameMath.nextNonZero(20), posY - GameMath.nextInt(30) + 10);
            p.vy = -2 - GameMath.nextInt(4);
            p.type = 0;
            p.frame = GameMath.nextInt(shadow.frameCount);
            p.life = GameMath.range(12, 20);
            particles.add(p);
        }
    }

    /**
     * Type 84 setup: four leaves with short lives.
     */
    private void spawnLeaves() {
        sprite = new SpriteImage(199, 30, 16);
        lifespan = 10;
        for (int i = 0; i < 4; i++) {
            Particle p = new Particle();
            p.x = posX + GameMath.nextNonZero(10);
            p.y = posY + GameMath.nextNonZero(5);
            // Even leaves drift one way and odd ones the other: -2, plus 4 for odd i, plus jitter.
            p.vx = -2 + (i % 2 << 2) + GameMath.nextNonZero(2);
            p.vy = -1 + GameMath.nextNonZero(3);
            p.frame = GameMath.nextInt(2);
            p.life = GameMath.range(6, 10);
            particles.add(p);
        }
    }

    /**
     * Type 83 setup: three bouncing bits timed by stamp and kind = 1000.
     */
    private void spawnBolts() {
        stamp = GameCanvas.lastTickTime;
        sprite = new SpriteImage(179, 54, 25);
        shadow = new SpriteImage(121, 32, 32);
        kind = 1000;
        for (int i = 0; i < 3; i++) {
            Particle p = new Particle();
            p.y = -GameMath.nextInt(30);
            p.vy = GameMath.randomSigned(3, 8);
            p.frame = 3 + GameMath.nextInt(3);
            particles.add(p);
        }
    }

    /**
     * Type 76 setup: range(25, 40) stars flung every way; frame 0 picks the main sheet in render.
     */
    private void spawnStars() {
        sprite = new SpriteImage(51, 9, 9);
        shadow = new SpriteImage(52, 5, 5);
        int count = GameMath.range(25, 40);
        for (int i = 0; i < count; i++) {
            Particle p = new Particle(posX + GameMath.nextNonZero(6), posY + GameMath.nextNonZero(6));
            p.life = GameMath.range(20, 30);
            p.vx = GameMath.randomSigned(1, 6);
            p.vy = GameMath.randomSigned(1, 6);
            p.frame = GameMath.nextInt(3);
            particles.add(p);
        }
    }

    /**
     * Type 108 setup: range(8, 12) flakes; render draws frame p.frame within a row per variant.
     */
    private void spawnSnow() {
        lifespan = GameMath.range(12, 18);
        shadow = new SpriteImage(220, 9, 9, 4);
        sprite = new SpriteImage(221, 5, 5, 4);
        int count = GameMath.range(8, 12);
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            p.x = posX + GameMath.nextNonZero(3);
            p.y = posY + GameMath.nextNonZero(5);
            p.frame = GameMath.nextInt(4);
            p.type = GameMath.nextInt(3);
            // Upward bias: randomSigned(1, 4) - 5.
            p.vy = GameMath.randomSigned(1, 4) - 5;
            p.vx = GameMath.nextInt(6);
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            particles.add(p);
        }
    }

    /**
     * Type 105 setup: placed at screen coordinates left or right of centre at y 40, since render
     * adds the camera x.
     */
    private void spawnCloud() {
        if (variant == 0) {
            posX = Screen.width / 2 - 60;
        } else {
            posX = Screen.width / 2 + 100;
        }
        posY = 40;
        lifespan = GameMath.range(16, 22);
        sprite = new SpriteImage(139, 10, 10);
        int count = GameMath.range(5, 9);
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            p.x = posX + GameMath.nextNonZero(5);
            p.y = posY + GameMath.nextNonZero(7);
            p.frame = GameMath.nextInt(sprite.frameCount);
            p.type = GameMath.nextInt(2);
            p.vy = -GameMath.range(6, 9);
            p.vx = GameMath.range(1, 4);
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            particles.add(p);
        }
    }

    /**
     * Type 104 setup: same screen placement as spawnCloud; six rising bits.
     */
    private void spawnFan() {
        if (variant == 0) {
            posX = Screen.width / 2 - 60;
        } else {
            posX = Screen.width / 2 + 100;
        }
        posY = 40;
        sprite = new SpriteImage(204, 7, 7);
        lifespan = 12;
        for (int i = 0; i < 6; i++) {
            Particle p = new Particle(posX + GameMath.nextNonZero(30), posY + GameMath.nextNonZero(10));
            p.life = GameMath.range(8, 11);
            p.vy = -GameMath.range(5, 7);
            particles.add(p);
        }
    }

    /**
     * Type 103 frames: 0, 0, 1, 1, 1, then 2 for ages 5-14, 1, 1, 0, 0, 0.
     */
    private void spawnArc() {
        sprite = new SpriteImage(210, 63, 75, 44, 52);
        frameOrder = new int[20];
        frameOrder[2] = 1;
        frameOrder[3] = 1;
        frameOrder[4] = 1;
        frameOrder[5] = 2;
        frameOrder[6] = 2;
        frameOrder[7] = 2;
        frameOrder[8] = 2;
        frameOrder[9] = 2;
        frameOrder[10] = 2;
        frameOrder[11] = 2;
        frameOrder[12] = 2;
        frameOrder[13] = 2;
        frameOrder[14] = 2;
        frameOrder[15] = 1;
        frameOrder[16] = 1;
        lifespan = frameOrder.length;
    }

    /**
     * Type 102 setup: a 30-tick swirl beside the target, 6 px right for variant 0, left otherwise.
     */
    private void spawnSwirl() {
        sprite = new SpriteImage(207, 14, 14);
        shadow = new SpriteImage(78, 22, 28);
        lifespan = 30;
        if (target3 != null) {
            if (variant == 0) {
                posX = target3.posX + 6;
            } else {
                posX = target3.posX - 6;
            }
            posY = target3.posY - target3.bodyHeight / 2 + 14;
        }
    }

    /**
     * Type 101 setup: four rising bits near the point.
     */
    private void spawnDust() {
        sprite = new SpriteImage(204, 7, 7);
        lifespan = 12;
        for (int i = 0; i < 4; i++) {
            Particle p = new Particle(posX + GameMath.nextNonZero(20), posY + GameMath.nextNonZero(10));
            p.life = GameMath.range(8, 11);
            p.vy = -GameMath.range(5, 7);
            particles.add(p);
        }
    }

    /**
     * Type 97 setup: at zoom 18, computeStep gives velX, velY and lifespan to target3.
     */
    private void spawnBeam() {
        zoom = 18;
        computeStep(target3.posX - posX, target3.posY - posY, null);
        sprite = new SpriteImage(10, 40, 47);
        shadow = new SpriteImage(183, 20, 54);
    }

    /**
     * Type 96 setup: raises the start 25 px and stores one projectile from there to the target's
     * mid-body.
     */
    private void spawnWave() {
        if (target3 != null) {
            posY -= 25;
            zoom = 16;
            sprite = new SpriteImage(188, 9, 16);
            Projectile p = new Projectile();
            Projectile step = computeStepAt(target3.posX - posX, target3.posY - target3.bodyHeight / 2 - (posY - target3.jumpHeight), p, posX, posY, target3.posX, target3.posY - target3.bodyHeight / 2);
            particles.add(step);
            return;
        }
        // No target: finished is set and no projectile is made.
        finished = true;
    }

    /**
     * Releases the shared palette; cinitclone must run again before any type 30 or 85 effect.
     */
    public static void clears() {
        palette = null;
    }
}
