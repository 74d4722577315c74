/*
 * Runs one animated skill or hit effect as an Actor. Its behaviour is chosen by the short type
 * stored in alpha and refined by the byte variant. A constructor copies position, direction and
 * owner, plus a target point, a looked-up Character or a time window in some forms. It then calls
 * setupByType, which picks sprites, lifetimes and initial particles. Each call to update advances
 * frame, moves the effect or its particles, and ends it through onStart once its frame or time
 * budget is spent; draw and drawAt render the current state. Many types chain by spawning further
 * effects through BattleScene.spawnEffect or LoginMenu.addEffect.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public final class SkillEffect extends Actor {
    /**
     * Sub-style chosen by the caller; setupByType and draw branch on it. Some setups overwrite it:
     * type 11 replaces it with a strip index, type 54 resets it to 0 under low graphics, and type
     * 123 caps it at 3.
     */
    private byte variant = 0;
    /**
     * Holds Particle objects for most types but MotionBox objects for types 30 and 85, whose draw
     * and update branches cast entries to that class; an entry of the other class in the same list
     * would throw a ClassCastException.
     */
    private ActorList particles = new ActorList();
    /**
     * Used only by type 54 with variant 1: ring points that sit on walk flag 0 or 2 are kept here
     * for eight ages so they can spawn follow-up effects as they expire.
     */
    private ActorList secondaryParticles = new ActorList();
    /**
     * Random start frame added before the modulo in draw for type 13, so bolts launched together
     * are out of phase; type 20 instead passes it to drawFrame in the direction position.
     */
    private int frameOffset = 0;
    /**
     * Set only by the constructor that takes typeId and subType; the other three constructors
     * leave it null. Types that read it without a null check (24, 49 on arrival, 69, 70, 83 in
     * draw, 97 and 127) must therefore be built through that constructor.
     */
    private Character target;
    /**
     * Cleared only by onStop for type 22. updateSpin then stops emitting and steering, and
     * finishes once the trail is gone; draw stops drawing the main sprite.
     */
    private boolean active = true;
    /**
     * Per-frame lookup table. For types 26, 88, 91, 92, 103, 119, 124 and 125 the entries are
     * sprite frame indices, and several of them set speed to its length so the effect ends as the
     * table runs out. Type 121 stores colour values here instead.
     */
    private int[] frameIndices;
    /**
     * Time in GameState.lastFrameTime units, taken when a constructor receives a duration; types
     * 30, 85 and 96 compare lastFrameTime - startTime with duration to decide when to stop.
     */
    private long startTime;
    /**
     * Length of that time window; only the first and fourth constructors set it, so effects built
     * otherwise keep 0.
     */
    private int duration;
    /**
     * Vertical lift per frame for type 127, built by setupWave and subtracted from posY in draw
     * while frame is inside the array.
     */
    private int[] offsets;
    /**
     * Each row holds three colours and is picked by colorSet, so colorSet must stay between 0 and
     * 2. The table is written by cinitclone and nulled by clears.
     */
    private static int[][] colorTable;
    /**
     * Four colours for the current burst. draw gives the box at list index idx the colour
     * colors[idx / 2]; boxes are added in pairs, so each ray and its opposite share a colour.
     */
    private int[] colors;
    /**
     * Row of colorTable, copied from variant by types 30 and 85.
     */
    private int colorSet = 0;
    /**
     * Reach bounds kept so that updateBurst and updateBurstRing can regenerate rays with the same
     * spread on every cycle.
     */
    private int innerRadius;
    private int outerRadius;

    static {
        Static.regClass(47);
        // colorTable is filled when the class loads. After clears nulls it, cinitclone has to run
        // again before a type 30 or 85 effect calls spawnRadialRays, because that method indexes
        // the table.
        cinitclone();
    }

    /**
     * Public and safe to call repeatedly; besides clears, it is the only writer of colorTable.
     */
    public static void cinitclone() {
        colorTable = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    /**
     * Constructor for effects with a time window. Besides position, direction and owner, it
     * records duration and takes startTime from GameState.lastFrameTime; types 30 and 85 measure
     * their lifetime against these. frameDivisor defaults to 1 before setupByType, which may
     * change it.
     */
    public SkillEffect(short type, byte variant, int x, int y, int duration, byte dir, Character parent) {
        this.frame = 0;
        this.alpha = type;
        this.variant = variant;
        this.posX = x;
        this.posY = y;
        this.direction = dir;
        this.duration = duration;
        this.startTime = GameState.lastFrameTime;
        this.owner = parent;
        this.frameDivisor = 1;
        this.setupByType();
    }

    /**
     * Constructor without a target or duration. target stays null and startTime and duration keep
     * their defaults, so types that need either must use another form.
     */
    public SkillEffect(short type, byte variant, int x, int y, byte dir, Character parent) {
        this.frame = 0;
        this.alpha = type;
        this.variant = variant;
        this.posX = x;
        this.posY = y;
        this.direction = dir;
        this.owner = parent;
        this.frameDivisor = 1;
        this.setupByType();
    }

    /**
     * Constructor that also takes a target point (tx, ty). setupByType uses targetX - posX and
     * targetY - posY as the travel offset for point-aimed types such as 23, 49, 62, 73 to 75 and
     * 78.
     */
    public SkillEffect(short type, byte variant, int x, int y, int tx, int ty, byte dir, Character parent) {
        this.frame = 0;
        this.alpha = type;
        this.variant = variant;
        this.posX = x;
        this.posY = y;
        this.targetX = tx;
        this.targetY = ty;
        this.direction = dir;
        this.owner = parent;
        this.frameDivisor = 1;
        this.setupByType();
    }

    /**
     * Resolves the target Character by typeId and subType. When Character.find returns null the
     * effect is finished at once and setupByType never runs, so no sprite is assigned. Otherwise
     * targetX and targetY are set before updateFacing, so facing is computed toward the target,
     * and startTime and duration open the time window.
     */
    public SkillEffect(short type, byte variant, int x, int y, short typeId, byte subType, byte dir, Character parent, int duration) {
        this.frame = 0;
        this.alpha = type;
        this.variant = variant;
        this.posX = x;
        this.posY = y;
        this.direction = dir;
        this.owner = parent;
        this.target = Character.find(typeId, subType);
        if (this.target == null) {
            this.onStart();
        } else {
            this.duration = duration;
            this.startTime = GameState.lastFrameTime;
            this.targetX = this.target.posX;
            this.targetY = this.target.posY;
            this.updateFacing();
            this.frameDivisor = 1;
            this.setupByType();
        }
    }

    /**
     * Configures the effect for the type in alpha: sprites, lifetime in frames (speed), animation
     * slowdown (frameDivisor), gravity or step values and any initial particles. dx and dy are the
     * offset to targetX/targetY as it stands on entry. Types without a case keep the constructor
     * defaults, and several cases chain by spawning another effect here.
     */
    private void setupByType() {
        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;
        switch (this.alpha) {
            case 0:
                // With frameDivisor 2 and speed 6 the sprite advances one frame every two updates,
                // so frames 0, 1 and 2 are each shown twice before update ends the effect at frame
                // 6.
                this.frameDivisor = 2;
                this.speed = 6;
                this.sprite = new TiledImage(3, 30, 50);
                break;
            case 1:
                this.frameDivisor = 1;
                this.speed = 4;
                this.sprite = new TiledImage(6, 38, 38);
                break;
            case 2:
                // Two layers: draw shows sprite only for frames 0 to 3, at index frame / 2, and
                // spriteB on every frame with anchor argument 33.
                this.sprite = new TiledImage(195, 40, 27, 40, 27);
                this.spriteB = new TiledImage(32, 45, 45, 34, 34);
                this.speed = 5;
                break;
            case 3:
                this.sprite = new TiledImage(18, 20, 21);
                this.frameDivisor = 1;
                this.speed = 4;
                break;
            case 4:
                // A positive variant swaps the strip and spawns a type 47 effect with variant - 1,
                // so variant 1 yields a type 47 of variant 0 and variant 2 one of variant 1.
                this.sprite = new TiledImage(19, 50, 54, 35, 38);
                if (this.variant > 0) {
                    this.sprite = new TiledImage(107, 50, 54, 38, 41);
                    BattleScene.spawnEffect((short)47, (byte)(this.variant - 1), this.posX, this.posY, this.direction, this.owner);
                }

                this.frameDivisor = 1;
                this.speed = 5;
                break;
            case 5:
                this.sprite = new TiledImage(21, 20, 21);
                this.frameDivisor = 1;
                this.speed = 4;
                break;
            case 6:
                // Works in hundredths of a pixel. posX and posY are scaled by 100 here and divided
                // by 100 in draw, and update adds step 100 to velY as gravity. A velY of -800
                // therefore rises 8 pixels on the first update and 7 on the next.
                this.step = 100;
                this.sprite = new TiledImage(298, 24, 24, 6);
                // Variants 1 and 2 add a spriteB that draw shows with a random frame every time;
                // variant 2 also replaces the main strip.
                if (this.variant == 1 || this.variant == 2) {
                    if(this.variant == 2)
                        this.sprite = new TiledImage(299, 26, 26, 2);

                    this.spriteB = new TiledImage(27, 24, 24);
                }

                if (this.owner != null) {
                    // rowOffset selects the grid row that draw uses, so the owner's effectRow
                    // decides which row of the strip appears.
                    this.rowOffset = this.owner.effectRow;
                }

                this.frameDivisor = 1;
                this.speed = MathUtil.randomInRange(12, 20);
                this.posX *= 100;
                this.posY *= 100;
                this.randomizeVelocity();
                break;
            case 7:
                // Multi-shot effect tied to the owner. anchor must be non-null, because posY is
                // reset from its height here and update reads anchor.facing on frames 10, 13, 16
                // and 19. With speed 20, the last shot at frame 19 is fired before the end check
                // can pass.
                this.anchor = this.owner;
                this.sprite = new TiledImage(12, 15, 15);
                this.step = 24;
                this.speed = 20;
                this.posY -= 6;
                if (this.direction == 0) {
                    this.posX -= 20;
                } else {
                    this.posX += 20;
                }

                this.posY = this.anchor.posY - this.anchor.height / 2;
                break;
            case 8:
                this.sprite = new TiledImage(30, 38, 38);
                this.frameDivisor = 2;
                this.speed = 6;
                break;
            case 9:
                this.sprite = new TiledImage(34, 62, 64, 45, 46);
                this.frameDivisor = 2;
                this.speed = 6;
                break;
            case 10:
                // Adds randomBelow(3) to the strip index, so instances vary between neighbouring
                // strips.
                this.sprite = new TiledImage(15 + MathUtil.randomBelow(3), 55, 55, 40, 40);
                this.frameDivisor = 2;
                this.speed = 6;
                break;
            case 11: {
                Particle particle;
                // variant becomes 14 plus randomBelow(2) shifted left by one, and is then used as
                // a strip index. The 14 strip uses the three-argument TiledImage form and any
                // other value the five-argument form. At frame 2, update adds a second particle
                // from strip variant + 1, each particle living six ages.
                this.variant = (byte)(14 + (MathUtil.randomBelow(2) << 1));
                (particle = new Particle()).x = this.posX;
                particle.y = this.posY;
                particle.life = 6;
                if (this.variant == 14) {
                    particle.image = new TiledImage(this.variant, 55, 55);
                } else {
                    particle.image = new TiledImage(this.variant, 55, 55, 40, 40);
                }

                this.particles.add(particle);
                this.frameDivisor = 2;
                this.speed = 6;
                // Also spawns a type 93 effect, whose setup in this class is spawnShots.
                BattleScene.spawnEffect((short)93, 0, this.posX, this.posY, this.direction, this.owner);
                break;
            }
            case 12:
                // Variant 1 swaps the strip and also spawns a type 36 effect at the same spot.
                this.sprite = new TiledImage(36, 28, 28);
                if (this.variant == 1) {
                    this.sprite = new TiledImage(106, 28, 28);
                    BattleScene.spawnEffect((short)36, 0, this.posX, this.posY, this.direction, this.owner);
                }

                this.frameDivisor = 2;
                this.speed = 6;
                break;
            case 13: {
                // Homing bolt. It aims at the target's mid-height when a target exists, otherwise
                // at the constructor's target point. Variants 1 to 3 add spriteB, drawn over
                // short-lived trail particles that update adds on each moving frame; variants 2
                // and 3 also add spriteC on the bolt. At frame == speed, update calls applyCommand
                // on the target.
                if (this.target != null) {
                    this.targetX = this.target.posX;
                    this.targetY = this.target.posY - this.target.height / 2;
                }

                int ddx = this.targetX - this.posX;
                int ddy = this.targetY - this.posY;
                if (this.variant == 3) {
                    this.spriteB = new TiledImage(69, 14, 48);
                    this.spriteC = new TiledImage(27, 24, 32);
                    this.sprite = new TiledImage(275, 35, 25);
                } else {
                    if(this.variant == 1 || this.variant == 2) {
                        this.spriteB = new TiledImage(69, 14, 48);
                        if(this.variant == 2)
                            this.spriteC = new TiledImage(27, 24, 32);
                    }
                    this.sprite = new TiledImage(44, 25, 15);
                }
                this.frameDivisor = 1;
                this.step = 12;
                this.setBounds(ddx, ddy, null);
                // Random starting frame so that several bolts launched together do not animate in
                // step; draw adds it before the modulo.
                this.frameOffset = MathUtil.randomBelow(this.sprite.frameCount);
                break;
            }
            case 14:
                this.sprite = new TiledImage(42, 53, 48);
                // Drifts 4 pixels per update along velY. draw shows it only while frame is below
                // 4, and speed 4 ends it on the fourth update.
                this.velY = 4;
                this.speed = 4;
                this.frameDivisor = 2;
                break;
            case 15:
                // Has no sprite, and draw has no case for type 15. update only spawns three type
                // 16 effects through LoginMenu.addEffect, on frames 5, 10 and 15, then ends at
                // speed 15.
                this.anchor = this.owner;
                this.speed = 15;
                break;
            case 16:
                this.speed = 3;
                // A negative variant selects the other strip. draw uses MathUtil.abs(variant) as
                // the column, so variants -1 and 1 show the same column of different strips. velX
                // is -4 unless direction is 2.
                if (this.variant < 0) {
                    this.sprite = new TiledImage( 301, 80, 32, 3);
                } else {
                    this.sprite = new TiledImage(300, 80, 25, 3);
                }

                if (this.owner != null) {
                    this.rowOffset = this.owner.effectRow;
                }

                this.frameDivisor = 2;
                this.velX = -4;
                if (this.direction == 2) {
                    this.velX = 4;
                }
                break;
            case 17:
                this.sprite = new TiledImage(39, 53, 28);
                // speed comes straight from variant, so the caller's variant sets how long frame 2
                // is held; update ends the effect at speed + 6.
                this.speed = this.variant;
                this.layer = -1;
                break;
            case 18:
                this.sprite = new TiledImage(33, 62, 42, 40, 27);
                this.speed = 10;
                this.frameDivisor = 2;
                this.velY = -2;
                break;
            case 19:
                // variant 0 or 1 selects one of two pairs of burst strips.
                if (this.variant == 0) {
                    this.sprite = new TiledImage(14, 55, 55);
                    this.spriteB = new TiledImage(15, 55, 55, 40, 40);
                } else if (this.variant == 1) {
                    this.sprite = new TiledImage(16, 55, 55, 40, 40);
                    this.spriteB = new TiledImage(17, 55, 55, 40, 40);
                }

                this.speed = 8;
                this.frameDivisor = 2;
                break;
            case 20:
                this.sprite = new TiledImage(49, 70, 70, 50, 50);
                this.frameDivisor = 2;
                this.speed = 6;
                // frameOffset is drawn at random here, and draw passes it to drawFrame in the
                // direction position rather than adding it to the frame.
                this.frameOffset = MathUtil.randomBelow(8);
                break;
            case 21: {
                // Under low graphics the effect finishes before any sprite or particle is made.
                // Otherwise it spawns debris particles whose vy is the negated randomInRange(6,
                // 9). update adds 1 to each vy per frame, so they fall back.
                if (GameState.lowGraphic) {
                    this.onStart();
                    break;
                }

                this.frameDivisor = 2;
                this.sprite = new TiledImage(48, 12, 11);
                this.spriteB = new TiledImage(30, 38, 38);
                this.speed = MathUtil.randomInRange(12, 16);
                int count = MathUtil.randomInRange(3, 7);

                for(int idx = 0; idx < count; ++idx) {
                    Particle particle2 = new Particle();
                    particle2.x = this.posX + MathUtil.randomNonZero(5);
                    particle2.y = this.posY + MathUtil.randomNonZero(7);
                    particle2.frame = MathUtil.randomBelow(this.sprite.frameCount);
                    particle2.kind = MathUtil.randomBelow(2);
                    particle2.vy = -MathUtil.randomInRange(6, 9);
                    particle2.vx = MathUtil.randomInRange(1, 4);
                    // Even indices flip vx so the debris splits to both sides: with count 4,
                    // particles 0 and 2 go one way and 1 and 3 the other.
                    if (idx % 2 == 0) {
                        particle2.vx = -particle2.vx;
                    }

                    this.particles.add(particle2);
                }
                break;
            }
            case 22:
                // Spinning projectile. It starts with a throw, using velX from randomInRange(2, 7)
                // negated for direction 0 and velY that is the negated randomInRange(6, 10).
                // updateSpin takes over from there, replacing speed 30 with 60 at frame 10 and
                // steering toward the target.
                switch (this.variant) {
                    case 0:
                        this.sprite = new TiledImage(51, 9, 9);
                        this.spriteB = new TiledImage(52, 5, 5);
                        break;
                    case 1:
                        this.sprite = new TiledImage(53, 9, 9);
                        this.spriteB = new TiledImage(54, 5, 5);
                }
                this.velX = MathUtil.randomInRange( 2, 7);
                if (this.direction == 0) {
                    this.velX = -this.velX;
                }
                this.velY = -MathUtil.randomInRange( 6, 10);
                this.speed = 30;
                break;
            case 23:
                // Falling projectile from the constructor's start point toward (targetX, targetY).
                // altX/altY keep the launch point for spriteC's flash during the first six frames.
                // updateFall lays the trail and spawns a type 1 effect at the target point when
                // frame reaches speed.
                this.step = 14;
                this.spriteC = new TiledImage(50, 48, 48, 32, 32);
                this.frameDivisor = 2;
                this.sprite = new TiledImage(0, 14, 14);
                this.spriteB = new TiledImage(52, 5, 5);
                this.altX = this.posX;
                this.altY = this.posY;
                this.setBounds(dx, dy, null);
                break;
            case 24:
                // Overlay that sticks to the target: variant 0 sits at mid-height and variant 1
                // sits 8 pixels beyond the head. update repeats the same placement every frame.
                this.posX = this.target.posX;
                if (this.variant == 0) {
                    this.sprite = new TiledImage(55, 32, 30);
                    this.speed = 6;
                    this.frameDivisor = 1;
                    this.posY = this.target.posY - this.target.height / 2;
                } else if (this.variant == 1) {
                    this.sprite = new TiledImage(56, 28, 15);
                    this.speed = 8;
                    this.frameDivisor = 2;
                    this.posY = this.target.posY - this.target.height - 8;
                }
                break;
            case 25:
                // altX is the side spot for spriteB: posX - 5 by default and posX + 5 when
                // direction is 0. Variants 1 to 3 add spriteB, 2 and 3 add spriteC for the sparks
                // that updateSparks spawns, and variant 3 also lowers speed to 4. Variant 4 uses a
                // different strip with no extra layers.
                if (this.variant == 4) {
                    this.sprite = new TiledImage( 281, 29, 50);
                } else {
                    this.sprite = new TiledImage(68, 28, 44);
                    if (this.variant == 1 || this.variant == 2 || this.variant == 3) {
                        this.spriteB = new TiledImage(69, 14, 48);
                        if (this.variant == 2 || this.variant == 3) {
                            this.spriteC = new TiledImage(27, 24, 32);
                        }
                    }
                }

                this.altX = this.posX - 5;
                if (this.direction == 0) {
                    this.altX = this.posX + 5;
                }

                this.frameDivisor = 2;
                this.speed = 6;
                if (this.variant == 3) {
                    this.speed = 4;
                }
                break;
            case 26:
                // Mirrored burst. draw plays frameIndices[frame] in the given direction and, one
                // frame behind, frameIndices[frame - 1] flipped. With the five-entry table and
                // speed 6, frame 5 shows only the trailing half at index 3, then update ends the
                // effect at frame 6.
                if (this.variant == 2) {
                    this.sprite = new TiledImage(278, 70, 70);
                } else {
                    this.sprite = new TiledImage(70, 52, 60, 36, 41);
                }
                this.frameDivisor = 1;
                this.speed = 6;
                this.frameIndices = new int[]{0, 1, 2, 0, 3};
                if (this.variant == 1) {
                    this.speed = 4;
                    this.frameIndices = new int[]{0, 2, 0};
                }
                break;
            case 27: {
                // Beam aimed at the target's feet, or at the given point when there is no target.
                // variant sets the highest sprite frame draw reaches. Variant 2 also makes
                // updateBeam lay twin trail particles 16 pixels either side of the path.
                if (this.target != null) {
                    this.targetX = this.target.posX;
                    this.targetY = this.target.posY;
                }

                int ddx = this.targetX - this.posX;
                int ddy = this.targetY - this.posY;
                this.sprite = new TiledImage(72, 32, 60);
                this.spriteB = new TiledImage(27, 24, 32);
                this.frameDivisor = 2;
                this.step = 12;
                this.setBounds(ddx, ddy, null);
                break;
            }
            case 28:
                // Moves by velY -3 for speed frames, starting at the anchor's mid-height when
                // anchor is already set. update re-centres it on the target while the target
                // exists and is not in state 4, and spawns extra type 50 effects on frames 3, 9
                // and 15.
                this.frameDivisor = 1;
                this.sprite = new TiledImage( 9, 63, 21);
                this.speed = 24;
                this.velY = -3;
                if (this.anchor != null) {
                    this.posX = this.anchor.posX;
                    this.posY = this.anchor.posY - this.anchor.height / 2;
                }

                BattleScene.spawnEffect((short)50, 0, this.posX, this.posY, this.direction, this.owner);
                break;
            case 29:
                // Flash projectile like type 37. altX/altY hold the launch point for the opening
                // burst sprite, and updateFlash re-aims at frame 1 and leaves a trail particle on
                // every moving frame.
                this.altX = this.posX;
                this.altY = this.posY;
                this.speed = 20;
                this.sprite = new TiledImage(74, 60, 74);
                this.spriteB = new TiledImage(75, 82, 25);
                this.spriteC = new TiledImage(18, 20, 21);
                break;
            case 30:
                // Ray burst in thousandths of a pixel: altX/altY are the centre scaled by 1000,
                // and draw divides MotionBox coordinates by 1000. colorSet takes variant, so only
                // variants 0 to 2 index colorTable. updateBurst starts a new burst each time frame
                // reaches speed, until duration has passed since startTime.
                this.colorSet = this.variant;
                this.altX = this.posX * 1000;
                this.altY = this.posY * 1000;
                this.speed = MathUtil.randomInRange(4, 6);
                this.step = 5;
                this.innerRadius = 10;
                this.outerRadius = 20;
                this.spawnRadialRays(this.step, this.innerRadius, this.outerRadius, 0);
                break;
            case 31:
                // Column rising out of sparks. spawnRingseeds ten sparks, update adds the column
                // particle at frame 6 and sets velY to -25 at frame 8, and four more sparks are
                // added on frames 2, 5 and 8.
                this.spawnRing();
                break;
            case 32:
                // Falling column. spawnLaser starts it 150 above the given point with velY 30;
                // update stops it at frame 5 and pins it to the target from frame 6.
                this.spawnLaser();
                break;
            case 33:
                // Has no sprite and no draw case. With speed 8 and a spawn every fifth frame,
                // update spawns one type 25 effect beside the owner, at frame 5.
                this.speed = 8;
                this.anchor = this.owner;
                break;
            case 34:
                this.sprite = new TiledImage(104 , 30, 30);
                this.frameDivisor = 2;
                this.speed = 6;
                break;
            case 35:
                this.sprite = new TiledImage( 89, 28, 44);
                this.frameDivisor = 2;
                this.speed = 6;
                break;
            case 36:
                // Drifts by velX from randomNonZero(2) and velY -3 while frame <= speed. It ends
                // one update later than the types that stop at frame >= speed.
                this.sprite = new TiledImage(78, 22, 28);
                this.velX = MathUtil.randomNonZero(2);
                this.velY = -3;
                this.speed = MathUtil.randomInRange(7, 12);
                break;
            case 37:
                // Arc shot. altX/altY store the launch point for the opening sprite. Variant 1
                // adds a larger spriteB, a spriteC trail and, in updateArc, a type 25 impact
                // instead of type 8.
                this.altX = this.posX;
                this.altY = this.posY;
                this.speed = 20;
                this.sprite = new TiledImage(69, 14, 48);
                if (this.variant == 1) {
                    this.spriteB = new TiledImage(103, 35, 19, 35, 19);
                    this.spriteC = new TiledImage(18, 20, 21);
                } else {
                    this.spriteB = new TiledImage(102, 35, 19);
                }
                break;
            case 38:
                // Trail-only effect: the sprite is drawn once per particle. updateTrail scatters a
                // particle near posX/posY on every even frame, and variant picks the strip.
                this.speed = 5;
                if (this.variant == 1) {
                    this.sprite = new TiledImage(104, 30, 30);
                } else if (this.variant == 2) {
                    this.sprite = new TiledImage(243, 36, 36);
                } else {
                    this.sprite = new TiledImage(82, 30, 30);
                }
                break;
            case 39:
                // Hovers 20 pixels beyond the target's head. When it finishes it hands over to a
                // type 40 effect on the same target and a type 108 burst at mid-height.
                this.speed = 8;
                if (this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height - 20;
                }
                this.sprite = new TiledImage(95, 32, 27);
                break;
            case 40:
                // Also hovers above the target. Variant 1 adds spriteD, so draw shows two falling
                // columns 24 pixels apart instead of one.
                this.speed = 6;
                if (this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height - 20;
                }
                this.sprite = new TiledImage(95, 32, 27);
                this.spriteB = new TiledImage(97, 56, 31);
                this.spriteC = new TiledImage(96, 28, 79);
                if (this.variant == 1) {
                    this.spriteD = new TiledImage(96, 28, 79);
                }
                break;
            case 41:
                this.speed = 4;
                this.sprite = new TiledImage(93, 64, 48, 41, 31);
                break;
            case 42:
                this.speed = 4;
                this.sprite = new TiledImage( 98, 78, 70, 56, 50);
                break;
            case 44:
                 // Sprite-less emitter on the owner. It spawns a type 35 effect 25 pixels to the
                 // facing side on every fourth frame, which with speed 9 means frames 4 and 8.
                 this.speed = 9;
                 this.anchor = this.owner;
                 break;
            case 45:
                this.layer = -1;
                this.sprite = new TiledImage(168, 112, 69, 89, 55);
                this.speed = 8;
                this.frameDivisor = 2;
                break;
            case 46:
                this.speed = 8;
                // Spawns a type 59 debris effect at once. draw blinks the tall sprite (shown when
                // frame % 3 is 0 or 1, then steadily from frame 6) and shows spriteB frames 0 and
                // 1 between frames 2 and 7.
                this.sprite = new TiledImage(24, 15, 240);
                this.spriteB = new TiledImage(26, 40, 20);
                BattleScene.spawnEffect((short)59, 0, this.posX, this.posY, this.direction, this.owner);
                break;
            case 47: {
                // Particle-pair burst. spreadX is shared, so the two particles fly as mirror
                // images in both axes. Variant 1 adds the crossing pair with a longer life range.
                // update ends the effect once every particle's age reaches its life.
                this.sprite = new TiledImage(78, 22, 28);
                int spreadX = MathUtil.randomSigned(1, 4);

                Particle particle3;
                (particle3 = new Particle(this.posX, this.posY)).vx = spreadX;
                particle3.vy = -3;
                particle3.life = MathUtil.randomInRange(7, 12);
                this.particles.add(particle3);
                Particle particle4;
                (particle4 = new Particle(this.posX, this.posY)).vx = -spreadX;
                particle4.vy = 3;
                particle4.life = MathUtil.randomInRange(7, 12);
                this.particles.add(particle4);
                if (this.variant == 1) {
                    Particle particle5;
                    (particle5 = new Particle(this.posX, this.posY)).vx = -spreadX;
                    particle5.vy = -3;
                    particle5.life = MathUtil.randomInRange(10, 14);
                    this.particles.add(particle5);
                    Particle particle6;
                    (particle6 = new Particle(this.posX, this.posY)).vx = spreadX;
                    particle6.vy = 3;
                    particle6.life = MathUtil.randomInRange(10, 14);
                    this.particles.add(particle6);
                }
                break;
            }
            case 48:
                // Thirty particles start near posX/posY, and update adds 1 to each vy per frame as
                // gravity. In draw, particles whose frame is below 2 use spriteB and the rest use
                // spriteC.
                if(this.variant == 1)
                    this.sprite = new TiledImage(107, 50, 54, 38, 41);
                else
                    this.sprite = new TiledImage(108, 38, 38, 32, 32);
                this.spriteB = new TiledImage(110, 5, 5);
                this.spriteC = new TiledImage(109, 9, 9);
                this.speed = 30;
                this.frameDivisor = 2;
                for (int idx = 0; idx < 30; idx++) {
                    Particle particle7 = new Particle(this.posX + MathUtil.randomNonZero(3), this.posY + MathUtil.randomNonZero(3));
                    particle7.vx = MathUtil.randomNonZero(5);
                    particle7.vy = -5 + MathUtil.randomNonZero(5);
                    particle7.age = MathUtil.randomBelow(4);
                    // When variantIndex is 1 the frame is a random spriteB frame. Otherwise the
                    // range passed to randomBelow grows with variant, which changes how many
                    // particles reach the spriteC branch of draw.
                    if(this.variantIndex == 1) {
                        particle7.frame = MathUtil.randomBelow(this.spriteB.frameCount);
                    } else
                        particle7.frame = MathUtil.randomBelow(2 + this.variant);
                    this.particles.add(particle7);
                }
                break;
            case 49: {
                // Straight projectile. Step 12 and the offset to (targetX, targetY) go to
                // setBounds, and frameFor turns the travel angle from atan2Deg into the single
                // frame draw shows for the whole flight. On arrival, update needs a non-null
                // target for its impact effect and command.
                this.sprite = new TiledImage(112, 20, 14);
                this.step = 12;
                int ddx = this.targetX - this.posX;
                int ddy = this.targetY - this.posY;
                this.setBounds(ddx, ddy, null);
                this.variantIndex = this.frameFor(MathUtil.atan2Deg(ddx, ddy));
                break;
            }
            case 50:
                this.spawnDrops();
                break;
            case 51:
                // Muzzle flash 20 pixels ahead of the anchor at half its height. Until speed 16,
                // draw shows spriteB's frames in order with sprite on top at a random frame each
                // draw.
                this.anchor = this.owner;
                this.speed = 16;
                if (this.direction == 0) {
                    this.posX -= 20;
                } else {
                    this.posX += 20;
                }

                this.posY = this.anchor.posY - this.anchor.height / 2;
                this.spriteB = new TiledImage(23, 24, 24);
                this.sprite = new TiledImage( 27, 24, 24);
                break;
            case 52:
                // Also spawns a type 63 pulse at the same spot, as type 58 does.
                this.sprite = new TiledImage(118, 62, 64, 47, 48);
                this.speed = 8;
                this.frameDivisor = 2;
                BattleScene.spawnEffect((short)63, 0, this.posX, this.posY, this.direction, this.owner);
                break;
            case 53:
                this.sprite = new TiledImage( 121, 32, 32);
                this.speed = 12;
                this.frameDivisor = 2;
                break;
            case 54:
                this.setupHitSparks();
                break;
            case 55:
                // update keeps it on the target's feet each frame while the target exists.
                this.sprite = new TiledImage(100, 15, 20);
                this.speed = 10;
                this.frameDivisor = 2;
                if (this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY;
                }
                break;
            case 56:
                // Relocates the target. The target is hidden unless it is in state 4. update moves
                // it, including its own targetX/targetY, to this effect's position at frame 3, and
                // unhides it when the effect ends. draw shows frames 0 to 2 at the target's
                // position at construction and counts back down at posX/posY from frame 3.
                this.sprite = new TiledImage(8, 40, 47, 40, 47);
                this.speed = 4;
                if (this.target != null && this.target.state != 4) {
                    this.target.hidden = true;
                }
                break;
            case 57:
                this.sprite = new TiledImage(107, 50, 54, 38, 41);
                this.speed = 10;
                this.frameDivisor = 2;
                break;
            case 58:
                this.sprite = new TiledImage(138, 62, 64, 47, 48);
                this.speed = 8;
                this.frameDivisor = 2;
                BattleScene.spawnEffect((short)63, 0, this.posX, this.posY, this.direction, this.owner);
                break;
            case 59:
                this.spawnParticles();
                break;
            case 60:
                this.setupSplash();
                break;
            case 61:
                this.frameDivisor = 1;
                this.speed = 4;
                this.sprite = new TiledImage(143, 38, 38);
                break;
            case 62:
                this.layer = -1;
                // Trail toward targetX. speed is |dx| / 10 + 20, made odd so that the last
                // emission frame, speed - 20, is odd and receives end piece 2. For dx 150, speed
                // is 35: pieces drop on odd frames 1 to 15 while the head moves 10 per update, and
                // the last lands 140 out.
                if (TileMap.currentMap == 2) {
                    this.sprite = new TiledImage(154, 25, 21);
                } else {
                    this.sprite = new TiledImage(151, 20, 15);
                }
                this.speed = MathUtil.abs(this.targetX - this.posX) / 10 + 20;
                if (this.speed % 2 == 0) {
                    ++this.speed;
                }
                this.velX = 10;
                if (this.targetX < this.posX) {
                    this.velX = -10;
                }
                break;
            case 63:
                this.layer = -1;
                // Variants up to 2 take a random row from randomBelow(3); higher variants name the
                // row directly. drawPulse reads the row as variantIndex * 3.
                if (this.variant <= 2) {
                    this.variantIndex = MathUtil.randomBelow(3);
                } else {
                    this.variantIndex = this.variant;
                }

                this.sprite = new TiledImage( 245, 25, 21, 3);
                this.speed = MathUtil.randomInRange(30, 50);
                break;
            case 64:
                if (this.variant == 1) {
                    this.sprite = new TiledImage( 279, 70, 70);
                } else {
                    this.sprite = new TiledImage(169, 52, 60, 40, 46);
                }

                this.frameDivisor = 1;
                this.speed = 4;
                break;
            case 65:
                this.sprite = new TiledImage(171, 153, 84, 100, 54);
                this.frameDivisor = 2;
                this.speed = 8;
                this.layer = -1;
                break;
            case 66:
                // draw applies the same fade rule as drawPulse, with variant as the row.
                this.layer = -1;
                this.sprite = new TiledImage(226, 13, 11, 3);
                this.speed = MathUtil.randomInRange(15, 20);
                break;
            case 68:
                this.sprite = new TiledImage( 177, 48, 56, 40, 47);
                this.speed = 8;
                this.frameDivisor = 2;
                // Spawns a type 59 effect 10 pixels higher than itself.
                BattleScene.spawnEffect((short)59, 0, this.posX, this.posY - 10, this.direction, this.owner);
                break;
            case 69:
                // Hovering fragments around the target for a time window. baseTime starts now and
                // waitTime is 3000 in lastFrameTime units. spawnFragments also moves the effect
                // onto the target and saves its original position in targetX/targetY.
                this.baseTime = GameState.lastFrameTime;
                this.spawnFragments(2);
                this.waitTime = 3000;
                break;
            case 70:
                // Same fragments with five particles, but it ends after 40 frames, and at frame 30
                // update moves the target to the effect's original position.
                this.speed = 40;
                this.spawnFragments(5);
                break;
            case 71:
                this.sprite = new TiledImage(190, 30, 30);
                this.speed = 6;
                this.frameDivisor = 2;
                break;
            case 72:
                this.speed = 3;
                this.sprite = new TiledImage(191, 60, 17);
                this.frameDivisor = 2;
                this.velX = -3;
                if (this.direction == 2) {
                    this.velX = 3;
                }
                break;
            case 73:
                // Rectangle sweep. speed is |targetX - posX| / step + 1, enough updates for an
                // edge moving 2 per update to cross the width: a width of 40 gives 21 frames.
                // update picks which edge moves from variant.
                this.step = 2;
                this.speed = MathUtil.abs(this.targetX - this.posX) / this.step + 1;
                break;
            case 74:
                this.step = 2;
                this.speed = MathUtil.abs(this.targetX - this.posX) / this.step + 1;
                // Same sweep as type 73, drawn with colour -1 instead of 0 and on layer -1.
                this.layer = -1;
                break;
            case 75:
            case 78: {
                // Comet. step is 5 for type 75 and 8 for type 78 and feeds setBounds. Movement
                // starts only after frame 10, one spark is added per update until speed + 10, and
                // the effect ends after that once the sparks are gone.
                this.step = alpha == 75?5:8;
                this.sprite = new TiledImage( 192, 25, 25);
                this.spriteB = new TiledImage( 51, 9, 9);
                this.spriteC = new TiledImage( 52, 5, 5);
                int ddx = this.targetX - this.posX;
                int ddy = this.targetY - this.posY;
                this.setBounds(ddx, ddy, null);
                break;
            }
            case 77:
                this.frameDivisor = 2;
                this.sprite = new TiledImage(85, 34, 34, 28, 28);
                this.speed = 12;
                break;
            case 76:
                this.spawnGlitter();
                break;
            case 79:
                // The level-up strip is loaded once from the resource and cached in
                // PanelSkin.levelUpSprite, so later instances reuse it. Odd variants rise 2 per
                // update instead of 3, and variantIndex (the variant) is the frame shown. draw
                // hides it on odd frames up to frame 6, which makes it blink.
                if (PanelSkin.levelUpSprite == null) {
                    PanelSkin.levelUpSprite = new TiledImage(GameImage.loadFromResource("/interface/levelup.png"), 115, 35);
                }

                this.sprite = PanelSkin.levelUpSprite;
                this.velY = -3;
                if (this.variant % 2 == 1) {
                    this.velY = -2;
                }

                this.speed = 18;
                this.variantIndex = this.variant;
                break;
            case 80:
                this.sprite = new TiledImage( 11, 40, 50);
                this.speed = 4;
                this.frameDivisor = 2;
                break;
            case 81:
                 this.sprite = new TiledImage(106, 28, 28);
                 this.speed = 6;
                 this.frameDivisor = 2;
                 break;
            case 82:
                this.sprite = new TiledImage( 198, 40, 40);
                this.spriteB = new TiledImage(85, 34, 34, 28, 28);
                this.speed = 6;
                this.frameDivisor = 2;
                break;
            case 83:
                this.spawnRaindrops();
                break;
            case 84:
                this.spawnSpray();
                break;
            case 85:
                // Same ray burst as type 30, but frameRange 10 gives every box a random
                // frameCount. draw shows boxes with frameCount below 4 as sprite, below 8 as
                // spriteB, and the rest as coloured rectangles.
                this.colorSet = this.variant;
                this.altX = this.posX * 1000;
                this.altY = this.posY * 1000;
                this.speed = MathUtil.randomInRange(4, 6);
                this.step = 5;
                this.innerRadius = 10;
                this.outerRadius = 20;
                this.spawnRadialRays(this.step, this.innerRadius, this.outerRadius, 10);
                this.sprite = new TiledImage( 51, 9, 9);
                this.spriteB = new TiledImage( 52, 5, 5);
                break;
            case 86:
                this.frameDivisor = 2;
                this.speed = 6;
                this.sprite = new TiledImage(84, 64, 40);
                break;
            case 87:
                // Same hundredths-of-a-pixel ballistic motion as type 6, but draw fixes the frame
                // at variant * 3 + 2.
                this.step = 100;
                this.sprite = new TiledImage( 80, 30, 15);
                this.frameDivisor = 2;
                this.speed = MathUtil.randomInRange(6, 12);
                this.posX *= 100;
                this.posY *= 100;
                this.randomizeVelocity();
                break;
            case 88:
                // speed equals the table length of 21, so the effect ends right after the last
                // entry. It also spawns a type 17 effect whose variant, from randomInRange(20,
                // 30), becomes that effect's speed.
                this.sprite = new TiledImage(46, 70, 100, 49, 70);
                this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
                this.speed = this.frameIndices.length;
                BattleScene.spawnEffect((short)17, MathUtil.randomInRange(20, 30), this.posX, this.posY, this.direction, this.owner);
                break;
            case 89:
                this.sprite = new TiledImage( 34, 62, 64, 45, 46);
                this.speed = 6;
                this.frameDivisor = 2;
                break;
            case 90:
                if (this.variant == 1) {
                    this.sprite = new TiledImage(195, 40, 27, 40, 27);
                } else {
                    this.sprite = new TiledImage( 26, 40, 20);
                }
                this.frameDivisor = 2;
                this.speed = 4;
                break;
            case 91:
                this.speed = 4;
                // Plays frames 4, 3, 2 and 0 once; type 92 holds frames 4 and 5 for two updates
                // each.
                this.frameIndices = new int[]{4, 3, 2, 0};
                this.sprite = new TiledImage( 121, 32, 32);
                break;
            case 92:
                this.speed = 4;
                this.frameIndices = new int[]{4, 4, 5, 5};
                this.sprite = new TiledImage( 85, 34, 34, 28, 28);
                break;
            case 93:
                this.spawnShots();
                break;
            case 95: {
                // Rising streaks positioned relative to the drawAt offset rather than posX/posY.
                // baseY remembers each particle's start so update can loop it back after it climbs
                // 60. update has no end condition for type 95.
                int count = MathUtil.randomInRange(5, 8);

                for (int idx = 0; idx < count; ++idx) {
                    Particle particle2;
                    (particle2 = new Particle(MathUtil.randomNonZero(20), MathUtil.randomBelow(10))).baseY = particle2.y;
                    particle2.vy = -MathUtil.randomInRange(2, 4);
                    this.particles.add(particle2);
                }
                break;
            }
            case 96:
                this.setupPillar();
                break;
            case 97:
                this.setupBeamTarget();
                break;
            case 98:
                // draw steps sprite's grid by frame / 3 for the first twelve frames, while spriteB
                // sparks are added every third frame.
                this.sprite = new TiledImage(92, 64, 126, 45, 89, 1);
                this.spriteB = new TiledImage( 99, 32, 32);
                this.speed = 16;
                break;
            case 99:
                this.sprite = new TiledImage(201, 64, 50, 45, 35);
                this.spriteB = new TiledImage(202, 40, 92, 30, 69, 1);
                this.spriteC = new TiledImage( 99, 32, 32);
                this.speed = 12;
                break;
            case 100:
                this.sprite = new TiledImage( 144, 37, 55);
                // Drawn only through drawAt; draw has no case for type 100.
                this.frameDivisor = 3;
                this.speed = 6;
                break;
            case 101:
                this.spawnSmoke();
                break;
            case 102:
                this.setupTarget();
                break;
            case 103:
                this.setupWaveFrames();
                break;
            case 104:
                this.spawnAtEdge();
                break;
            case 105:
                this.spawnAtSide();
                break;
            case 106:
                this.speed = 10;
                this.sprite = new TiledImage(101, 40, 47);
                break;
            case 107:
                this.spawnParticles();
                break;
            case 108:
                // Low graphics marks the effect finished, but spawnEmbers still builds its
                // particles.
                if (GameState.lowGraphic) {
                    this.finished = true;
                }

                this.spawnEmbers();
                break;
            case 109:
                if (GameState.lowGraphic) {
                    this.finished = true;
                }

                // speed = frameCount * frameDivisor makes the strip play exactly once; a
                // four-frame strip would last eight updates. The position is shifted by a frame's
                // height and, for direction 2, by a frame's width, and draw uses anchor argument
                // 0.
                this.sprite = new TiledImage(223, 19, 15);
                this.frameDivisor = 2;
                this.speed = this.sprite.frameCount * this.frameDivisor;
                this.posY -= this.sprite.frameHeight;
                if (this.direction == 2) {
                    this.posX -= this.sprite.frameWidth;
                }
                break;
            case 110:
            case 115:
                if (GameState.lowGraphic) {
                    this.finished = true;
                }

                this.spawnParticles();
                break;
            case 111:
                // Pillar. draw stacks five copies of sprite with random mirroring. Particles rise
                // relative to posX/posY, are dropped past -210, and three new ones arrive on every
                // odd frame.
                this.speed = 60;
                this.sprite = new TiledImage( 238, 30, 73);
                this.spriteB = new TiledImage( 67, 3, 25, 1);
                this.spriteC = new TiledImage( 239, 38, 22, 38, 22);
                for (int idx = 0; idx < 3; ++idx) {
                    Particle particle8;
                    (particle8 = new Particle(MathUtil.randomNonZero(20), -5 + MathUtil.randomBelow(10))).vy = -MathUtil.randomInRange(12, 20);
                    particle8.frame = MathUtil.randomBelow(this.spriteB.frameCount);
                    this.particles.add(particle8);
                }
                break;
            case 112:
                this.layer = -1;
                this.sprite = new TiledImage( 246, 49, 21, 35, 15, 4);
                this.speed = 40;
                break;
            case 113:
                // Spiral splash. heading is a random start angle from randomBelow(90). update lays
                // four arms 90 degrees apart for seven frames, with step as the x spread and step
                // - 4 as the y spread per frame.
                this.sprite = new TiledImage(252, 62, 64, 40, 41);
                this.spriteB = new TiledImage( 174, 40, 40);
                this.step = 12;
                this.speed = 10;
                this.heading = MathUtil.randomBelow(90);
                break;
            case 114:
                this.velX = 3;
                if (this.direction == 0) {
                    this.velX = -3;
                }

                this.sprite = new TiledImage( 259, 30, 14);
                this.speed = 4;
                this.frameDivisor = 2;
                break;
            case 116:
                if (this.variant == 1) {
                    this.layer = -1;
                }

                this.sprite = new TiledImage( 268, 24, 32);
                this.speed = 20;
                break;
            case 117:
                this.layer = -1;
                this.sprite = new TiledImage( 269, 24, 10);
                if (MathUtil.randomBelow(3) == 0) {
                    this.variantIndex = 1;
                }

                this.speed = MathUtil.randomInRange(16, 30);
                break;
            case 118:
                this.sprite = new TiledImage( 144, 37, 55);
                this.frameDivisor = 3;
                this.speed = 6;
                break;
            case 119:
                this.setupSpray();
                break;
            case 120:
                // variantIndex picks one of two sprite sets. With set 1, each particle also gets a
                // random grid row in particle.variant. update shares the gravity branch with types
                // 48 and 50.
                this.variantIndex = MathUtil.randomBelow(2);
                if (this.variantIndex == 0) {
                    this.sprite = new TiledImage( 108, 38, 38, 32, 32);
                    this.spriteB = new TiledImage( 110, 5, 5);
                    this.spriteC = new TiledImage( 109, 9, 9);
                } else {
                    this.sprite = new TiledImage( 113, 25, 25);
                    this.spriteB = new TiledImage( 221, 5, 5, 4);
                    this.spriteC = new TiledImage( 220, 9, 9, 4);
                }

                this.speed = 30;
                this.frameDivisor = 2;

                for(int idx = 0; idx < 30; ++idx) {
                    Particle particle9 = new Particle(this.posX + MathUtil.randomNonZero(3), this.posY + MathUtil.randomNonZero(3));
                    particle9.vx = MathUtil.randomNonZero(6);
                    particle9.vy = -7 + MathUtil.randomNonZero(5);
                    particle9.age = MathUtil.randomBelow(4);
                    if (this.variantIndex == 1) {
                        particle9.variant = MathUtil.randomBelow(9);
                    }

                    particle9.frame = MathUtil.randomBelow(3);
                    this.particles.add(particle9);
                }
                break;
            case 121:
                // frameIndices holds colour values here, not frame indices. draw outlines the
                // screen using entry frame / 2, capped at the last entry, and skips odd frames
                // after frame 9.
                this.frameIndices = new int[]{-1448732, -659216, -198408, -1, -1};
                this.speed = 16;
                break;
            case 122:
                this.speed = 10;
                this.frameDivisor = 2;
                this.sprite = new TiledImage( 289, 60, 60, 3);
                break;
            case 123:
                this.speed = 8;
                this.frameDivisor = 2;
                this.sprite = new TiledImage(290, 60, 60, 4);
                // Capped at 3 because draw uses variant as the grid row.
                if (this.variant > 3) {
                    this.variant = 3;
                }
                break;
            case 124:
                this.sprite = new TiledImage( 246, 49, 21, 4);
                // Entry 5 is a marker. Instead of a grid cell, draw takes two 30-pixel-wide
                // regions of the image, starting at x 0 and x 19, and places them 15 pixels either
                // side of posX.
                this.frameIndices = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
                this.speed = this.frameIndices.length;
                this.layer = -1;
                break;
            case 125:
                this.frameIndices = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
                this.speed = this.frameIndices.length;
                this.sprite = new TiledImage( 294, 57, 57, 3);
                break;
            case 126:
                this.setupFall();
                break;
            case 128:
                this.setupRise();
                break;
            case 127:
                this.setupWave();
        }

    }

    /**
     * Launch for type 126 in hundredths of a pixel: scaled position, sideways velX from
     * randomSigned(100, 300), velY from the negated randomInRange(600, 700), and gravity step 50.
     * With velY -650 the climb lasts 13 updates before velY reaches 0, which is when update moves
     * to stage 1.
     */
    private void setupFall() {
        this.sprite = new TiledImage( 302, 16, 16);
        this.spriteB = new TiledImage( 192, 25, 25);
        this.spriteC = new TiledImage( 303, 49, 25);
        this.speed = 40;
        this.posX *= 100;
        this.posY *= 100;
        this.velX = MathUtil.randomSigned(100, 300);
        this.velY = -MathUtil.randomInRange(600, 700);
        this.step = 50;
    }

    /**
     * Same hundredths-of-a-pixel launch as setupFall, but with a wider sideways range and a
     * shorter random speed. Type 128 moves in the shared 6/87/128 branch of update and spawns a
     * type 92 effect where it is when speed runs out.
     */
    private void setupRise() {
        this.sprite = new TiledImage( 302, 16, 16);
        this.speed = MathUtil.randomInRange(10, 16);
        this.posX *= 100;
        this.posY *= 100;
        this.velX = MathUtil.randomSigned(200, 500);
        this.velY = -MathUtil.randomInRange(400, 600);
        this.step = 50;
    }

    /**
     * Needs both owner and target. It places the effect beside the owner, turns owner and effect
     * toward the target, sets the owner's frame to 33, and aims at a point 10 above the target's
     * feet. variant % 10 is the variant passed on later; variant >= 10 makes update spawn type 128
     * instead of 126.
     */
    private void setupWave() {
        this.sprite = new TiledImage(302, 16, 16);
        this.speed = 40;
        this.step = 8;

        this.posY = this.owner.posY - this.owner.height / 2 + 6;
        this.variantIndex = this.variant % 10;
        this.owner.frame = 33;
        if(this.target.posX < this.owner.posX) {
            this.direction = 0;
            this.owner.facing = 0;
            this.posX -= 10;
        } else {
            this.direction = 2;
            this.owner.facing = 2;
            this.posX += 10;
        }

        this.setBounds(this.target.posX - this.posX, this.target.posY - 10 - this.posY, null);
        // speed is kept at least 1 so the offsets array has at least one entry.
        if(this.speed <= 0)
            this.speed = 1;

        // vertical arc: offsets rise by 3 per frame up to the midpoint, then fall back to 0
        this.offsets = new int[this.speed];
        // For speed 7, half is 3: entries 1 to 3 climb to 12 and entries 4 to 6 fall back, giving
        // 3, 6, 9, 12, 9, 6, 3.
        this.offsets[0] = 3;
        int half = this.speed / 2;

        for(int idx = 1; idx < this.offsets.length; ++idx) {
            if(idx <= half) {
                this.offsets[idx] = this.offsets[idx - 1] + 3;
            } else {
                int val;
                if((val = this.offsets[idx - 1] - 3) < 0) {
                    val = 0;
                }

                this.offsets[idx] = val;
            }
        }

    }

    /**
     * Type 119. Each particle walks frameIndices by its age in draw, and its life equals the table
     * length, so it is removed as the table runs out. Variant 0 plays a seven-step rise and fall
     * with speed 7; variants 1 and 2 use shorter tables and speed 4.
     */
    private void setupSpray() {
        this.sprite = new TiledImage(274, 22, 74, 3);
        this.frameDivisor = 1;
        this.speed = 7;
        if(this.variant == 1) {
            this.frameIndices = new int[]{3, 4, 4, 4, 3};
            this.speed = 4;
        } else if(this.variant == 2) {
            this.frameIndices = new int[]{3, 4, 4, 3};
            this.speed = 4;
        } else {
            this.frameIndices = new int[]{0, 1, 2, 2, 2, 1, 0};
        }

        Particle particle;
        (particle = new Particle()).x = this.posX;
        particle.y = this.posY;
        if(this.direction == 0) {
            particle.vx = -6;
        } else {
            particle.vx = 6;
        }

        particle.life = this.frameIndices.length;
        this.particles.add(particle);
    }

    /**
     * Renders the current state by alpha. Most types pick frame / frameDivisor modulo the strip
     * length; with frameDivisor 2 and three frames, frames 0 to 6 show 0, 0, 1, 1, 2, 2, 0. Types
     * 15, 33, 44, 95 and 100 have no case here.
     */
    public final void draw(Canvas2 canvas) {
        try {
            Particle particle;
            Particle enemy2;
            int frameIdx;
            switch (this.alpha) {
                // Plain animated sprite at posX/posY with anchor argument 3.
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
                    this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount, this.posX, this.posY, this.direction, 3, canvas);
                    break;
                case 2:
                    // The sprite shows two frames over four updates (frame / 2) and then
                    // disappears, while spriteB steps every frame.
                    if(this.frame < 4)
                        this.sprite.drawFrame(this.frame / 2, this.posX, this.posY - 5, 0, 3, canvas);

                    this.spriteB.drawFrame(this.frame,  this.posX, this.posY, 0, 33, canvas);
                    break;
                case 6:
                    // Grid cell: row rowOffset, column frame / frameDivisor modulo columns.
                    // Positions are divided by 100 to convert back from hundredths.
                    this.sprite.drawFrameGrid(this.rowOffset * this.sprite.columns + this.frame / this.frameDivisor % this.sprite.columns,  this.posX / 100, this.posY / 100, this.direction, 3, canvas);
                    if(this.spriteB == null)
                        break;

                    // spriteB takes a random frame on every draw, so it flickers.
                    this.spriteB.drawFrame(MathUtil.randomBelow(this.spriteB.frameCount),  this.posX / 100, this.posY / 100, this.direction, 3, canvas);
                    break;
                case 7:
                    // Each shot particle shows the frame stored in its kind, chosen by frameFor
                    // when the shot was fired.
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        Particle enemy = (Particle)this.particles.get(idx);
                        drawSpriteFrame(canvas, this.sprite, enemy.kind,  enemy.x,  enemy.y);
                    }
                    break;
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68:
                    // Same timing as the plain group, but with anchor argument 33.
                    this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount, this.posX, this.posY, this.direction, 33, canvas);
                    break;
                case 11:
                    // Each particle carries its own image and animates from its own age.
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        Particle particle2;
                        (particle2 = (Particle)this.particles.get(idx)).image.drawFrame(particle2.age / this.frameDivisor % particle2.image.frameCount,  particle2.x,  particle2.y, 0, 3, canvas);
                    }
                    break;
                case 13:
                    if(this.spriteB != null) {
                        for(int idx = 0; idx < this.particles.size(); ++idx) {
                            Particle particle3 = (Particle)this.particles.get(idx);
                            this.spriteB.drawFrame(particle3.age % this.spriteB.frameCount,  particle3.x,  particle3.y, this.direction, 3, canvas);
                        }
                    }
                    // The bolt is drawn until frame passes speed; after that only the trail
                    // remains until update removes the last particle.
                    if(this.frame <= this.speed) {
                        this.sprite.drawFrame((this.frame / this.frameDivisor + this.frameOffset) % this.sprite.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                        if(this.spriteC != null) {
                            this.spriteC.drawFrame(this.frame % this.spriteC.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                        }
                    }
                    break;
                case 14:
                    if(this.frame < 4) {
                        this.sprite.drawFrame(this.frame / this.frameDivisor,  this.posX,  this.posY, 0, 33, canvas);
                    }
                    break;
                case 16:
                    this.sprite.drawFrameGrid(this.rowOffset * this.sprite.columns + MathUtil.abs(this.variant),  this.posX,  this.posY, this.direction, 3, canvas);
                    break;
                case 17:
                    // Example with speed 10: frames 0 to 2 show indices 0 to 2, index 2 holds
                    // through frame 12, and frames 13 to 15 show index 1 before update ends the
                    // effect at 16.
                    frameIdx = this.frame;
                    if (this.frame >= this.speed) {
                        frameIdx = 2 - (this.frame - this.speed) / 3;
                    } else if (frameIdx > 2) {
                        frameIdx = 2;
                    }
                    this.sprite.drawFrame(frameIdx,  this.posX,  this.posY, 0, 3, canvas);
                    break;
                case 19:
                    // The sprite layer shows only while frame is below 6.
                    if(this.frame < 6) {
                        this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    if(this.frame > 1) {
                        // 2 / frameDivisor is evaluated first, so with frameDivisor 2 spriteB's
                        // index is frame - 1, and frame 2 shows index 1.
                        this.spriteB.drawFrame((this.frame - 2 / this.frameDivisor) % this.spriteB.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    break;
                case 20:
                    this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount,  this.posX,  this.posY, this.frameOffset, 3, canvas);
                    break;
                case 21:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        Particle particle3 = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle3.frame, particle3.x,  particle3.y, 0, 3, canvas);
                    }
                    // Debris particles keep their random frame; the splash in spriteB shows only
                    // during the first six frames.
                    if(this.frame < 6) {
                        this.spriteB.drawFrame(this.frame / this.frameDivisor % this.spriteB.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    break;
                case 22:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        Particle particle3 = (Particle)this.particles.get(idx);
                        this.spriteB.drawFrame(particle3.age / this.frameDivisor % this.spriteB.frameCount,  particle3.x,  particle3.y, this.direction, 3, canvas);
                    }
                    // The spinning sprite disappears once onStop clears active, leaving only the
                    // fading trail.
                    if(this.active) {
                        this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    break;
                case 23:
                    // spriteC flashes at the launch point (altX, altY) for six frames.
                    if (this.frame < 6) {
                        this.spriteC.drawFrame((this.frame / this.frameDivisor + this.frameOffset) % this.spriteC.frameCount,  this.altX,  this.altY, this.direction, 3, canvas);
                    }
                    if(this.frame <= this.speed) {
                        this.sprite.drawFrame((this.frame / this.frameDivisor + this.frameOffset) % this.sprite.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        Particle particle3 = (Particle)this.particles.get(idx);
                        this.spriteB.drawFrame(particle3.age / this.frameDivisor % this.spriteB.frameCount,  particle3.x,  particle3.y, this.direction, 3, canvas);
                    }
                    break;
                case 25:
                    this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                    if (this.variant == 1 || this.variant == 2 || this.variant == 3) {
                        if (this.frame < 4) {
                            // spriteB shows at the side spot altX for the first four frames.
                            this.spriteB.drawFrame(this.frame % this.spriteB.frameCount,  this.altX,  this.posY, this.direction, 3, canvas);
                        }
                        if (this.variant == 2) {
                            for(int idx = 0; idx < this.particles.size(); ++idx) {
                                particle = (Particle)this.particles.get(idx);
                                this.spriteC.drawFrame(particle.age % this.spriteC.frameCount,  particle.x, particle.y, this.direction, 3, canvas);
                            }
                        }
                    }
                    break;
                case 26:
                    if(this.frame < this.frameIndices.length) {
                        this.sprite.drawFrame(this.frameIndices[this.frame],  this.posX,  this.posY, this.direction, 33, canvas);
                    }
                    if(this.frame > 0 && this.frame < this.frameIndices.length + 1) {
                        this.sprite.drawFrame(this.frameIndices[this.frame - 1],  this.posX,  this.posY, this.direction == 0?2:0, 33, canvas);
                    }
                    break;
                case 27:
                    if(this.frame <= this.speed) {
                        // The sprite index climbs as frame / 2 but stops at variant, so variant 0
                        // holds frame 0 and variant 2 reaches frame 2 from frame 4.
                        if((frameIdx = this.frame / 2) > this.variant) {
                            frameIdx = this.variant;
                        }
                        this.sprite.drawFrame(frameIdx,  this.posX,  this.posY, this.direction, 3, canvas);
                    }

                    if(this.variant == 2) {
                        for(int idx = 0; idx < this.particles.size(); ++idx) {
                            particle = (Particle)this.particles.get(idx);
                            this.spriteB.drawFrame(particle.age % this.spriteB.frameCount,  particle.x, particle.y, this.direction, 3, canvas);
                        }
                    }
                    break;
                case 29:
                    if(this.frame >= 0 && this.frame < 4) {
                        this.sprite.drawFrame(this.frame / 2,  this.altX,  this.altY, this.direction, 3, canvas);
                    }
                    if(this.frame < this.speed && this.frame > 1) {
                        this.spriteB.drawFrame(0,  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.spriteC.drawFrame(particle.age % this.spriteC.frameCount,  particle.x,  particle.y, this.direction, 3, canvas);
                    }
                    break;
                case 30:
                    // Each MotionBox is filled between its scaled left/top and right/bottom. idx /
                    // 2 pairs a ray with its opposite for colour, and active boxes get a second
                    // fill one pixel to the right, which thickens them.
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        MotionBox box;
                        if ((box = (MotionBox)this.particles.get(idx)) != null) {
                            int color = 0;
                            if(idx / 2 < this.colors.length) {
                                color = this.colors[idx / 2];
                            }

                            canvas.setColor(color);
                            canvas.fillRect(box.left / 1000, box.top / 1000, box.right / 1000, box.bottom / 1000);
                            if(box.active) {
                                canvas.fillRect(box.left / 1000 + 1, box.top / 1000, box.right / 1000 + 1, box.bottom / 1000);
                            }
                        }
                    }
                    break;
                case 31:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if((particle = (Particle)this.particles.get(idx)).kind == 1) {
                            // Column particles (kind 1) use sprite with anchor argument 33; sparks
                            // (kind 0) animate spriteB from their random start frame.
                            this.sprite.drawFrameGrid(particle.age / 2 % this.sprite.frameCount,  particle.x,  particle.y, 0, 33, canvas);
                        } else if(particle.kind == 0) {
                            this.spriteB.drawFrameGrid((particle.frame + particle.age / 2) % this.spriteB.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 32:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if((particle = (Particle)this.particles.get(idx)).kind == 1) {
                            // Plays the strip in reverse, from the last frame.
                            this.sprite.drawFrameGrid(this.sprite.frameCount - 1 - particle.age / 2 % this.sprite.frameCount,  particle.x,  particle.y, 0, 33, canvas);
                        } else if(particle.kind == 0) {
                            this.spriteB.drawFrameGrid((particle.frame + particle.age / 2) % this.spriteB.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 35:
                    this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                    break;
                case 37:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        Particle particle4 = (Particle)this.particles.get(idx);
                        this.spriteC.drawFrame(particle4.age % this.spriteC.frameCount,  particle4.x,  particle4.y, this.direction, 3, canvas);
                    }
                    if(this.frame >= 0 && this.frame < 6) {
                        this.sprite.drawFrame(this.frame / 2,  this.altX,  this.altY, this.direction, 3, canvas);
                    }
                    if(this.frame < this.speed && this.frame > 1) {
                        if((frameIdx = this.frame / 2) > 2) {
                            frameIdx = 2;
                        }

                        this.spriteB.drawFrame(frameIdx,  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    break;
                case 38:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.age % this.sprite.frameCount, particle.x, particle.y, this.direction, 3, canvas);
                    }
                    break;
                case 39:
                    // After frame 2, randomBelow(2) picks between the last two frames, so the
                    // sprite flickers.
                    if ((frameIdx = this.frame) > 2) {
                        frameIdx = 2 + MathUtil.randomBelow(2);
                    }

                    this.sprite.drawFrame(frameIdx,  this.posX,  this.posY, this.direction, 3, canvas);
                    break;
                case 40:
                    // On every other frame spriteB and the falling columns flash. A column sits 12
                    // + frame * 14 beyond posY, so at frame 4 it is 68 away.
                    if(this.frame % 2 == 0) {
                        this.spriteB.drawFrame(0,  this.posX,  this.posY + 12, this.direction, 3, canvas);
                    }

                    this.sprite.drawFrame( 3,  this.posX,  this.posY, this.direction, 3, canvas);
                    if(this.frame % 2 == 0) {
                        if(this.variant == 1) {
                            this.spriteD.drawFrame(0,  this.posX - 12,  this.posY + 12 + this.frame * 14, this.direction, 33, canvas);
                            this.spriteC.drawFrame(0,  this.posX + 12,  this.posY + 12 + this.frame * 14, this.direction, 33, canvas);
                        } else {
                            this.spriteC.drawFrame(0,  this.posX,  this.posY + 12 + this.frame * 14, this.direction, 33, canvas);
                        }
                    }
                    break;
                case 46:
                    if(this.frame % 3 <= 1 || this.frame >= 6) {
                        this.sprite.drawFrame(0,  this.posX,  this.posY, this.direction, 33, canvas);
                    }

                    if(this.frame >= 2 && this.frame <= 7) {
                        this.spriteB.drawFrame((this.frame - 2) / 3,  this.posX,  this.posY + 5, this.direction, 33, canvas);
                    }
                    break;
                case 47:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.age / this.frameDivisor % this.sprite.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                    }
                    break;
                case 48:
                case 50:
                    // The core sprite plays frames 0 to 4 over ten updates. Particles with frame 2
                    // or more are drawn from spriteC, with their index taken modulo spriteB's
                    // frame count.
                    if(this.frame < 10) {
                        this.sprite.drawFrame(this.frame / 2,  this.posX,  this.posY, this.direction, 3, canvas);
                    }

                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if((particle = (Particle)this.particles.get(idx)).frame < 2) {
                            this.spriteB.drawFrame(particle.age / 2 % this.spriteB.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                        } else {
                            this.spriteC.drawFrame(particle.age / 2 % this.spriteB.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 49:
                    drawSpriteFrame(canvas, this.sprite, this.variantIndex,  this.posX,  this.posY);
                    break;
                case 51:
                    if(this.frame < this.speed) {
                        this.spriteB.drawFrame(this.frame % this.spriteB.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                        if(this.sprite != null) {
                            this.sprite.drawFrame(MathUtil.randomBelow(this.sprite.frameCount),  this.posX,  this.posY, this.direction, 3, canvas);
                        }
                    }
                    break;
                case 54:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        Particle shard = (Particle)this.particles.get(idx);
                        // Variants 1 and 3 hold frame 3; 4 to 7 animate row variantIndex of the
                        // grid; 8 alternates rows 2 and 3 by list position; all other variants
                        // animate the whole strip.
                        if(this.variant != 1 && this.variant != 3) {
                            if(this.variant >= 4 && this.variant <= 7) {
                                this.sprite.drawFrameGrid(this.variantIndex * this.sprite.columns + shard.age % this.sprite.columns,  shard.x,  shard.y, this.direction, 3, canvas);
                            } else if(this.variant == 8) {
                                this.sprite.drawFrameGrid((2 + idx % 2) * this.sprite.columns + shard.age % this.sprite.columns,  shard.x,  shard.y, this.direction, 3, canvas);
                            } else {
                                this.sprite.drawFrame(shard.age % this.sprite.frameCount,  shard.x,  shard.y, this.direction, 3, canvas);
                            }
                        } else {
                            this.sprite.drawFrame(3,  shard.x,  shard.y, this.direction, 3, canvas);
                        }
                    }
                    if(this.spriteB != null) {
                        // spriteB sparks come from the ring points kept in secondaryParticles.
                        for(int idx = 0; idx < this.secondaryParticles.size(); ++idx) {
                            Particle spark = (Particle)this.secondaryParticles.get(idx);
                            this.spriteB.drawFrame(spark.age / 2 % this.spriteB.frameCount,  spark.x,  spark.y, this.direction, 33, canvas);
                        }
                    }
                    break;
                case 56:
                    // From frame 3, 5 - frame counts the strip back down: 2, 1, 0 over frames 3 to
                    // 5.
                    if (this.frame < 3) {
                        this.sprite.drawFrame(this.frame,  this.targetX,  this.targetY, this.direction, 33, canvas);
                    } else {
                        this.sprite.drawFrame(5 - this.frame,  this.posX,  this.posY, this.direction, 33, canvas);
                    }
                    break;
                case 59:
                case 107:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.frame,  particle.x,  particle.y, 0, 3, canvas);
                    }
                    break;
                case 60:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.frame,  particle.x,  particle.y, 0, 3, canvas);
                    }

                    // Variant 2's splash plays its whole strip once; other variants show it for
                    // six frames.
                    if(this.variant == 2) {
                        if (this.frame < this.spriteB.frameCount) {
                            this.spriteB.drawFrame(this.frame / this.frameDivisor % this.spriteB.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                        }
                    } else if (this.frame < 6) {
                        this.spriteB.drawFrame(this.frame / this.frameDivisor % this.spriteB.frameCount,  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    break;
                case 62:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        int frameNum = (particle = (Particle)this.particles.get(idx)).frame;
                        // During the last three frames before speed, every trail piece is drawn
                        // with its frame plus 3.
                        if(this.frame > this.speed - 4) {
                            frameNum += 3;
                        }

                        this.sprite.drawFrame(frameNum,  particle.x,  particle.y, this.direction, 3, canvas);
                    }
                    break;
                case 63:
                    this.drawPulse(canvas);
                    break;
                case 64:
                    // Drawn twice, with direction 0 and direction 2, so both orientations of the
                    // strip overlap.
                    this.sprite.drawFrame(this.frame / this.frameDivisor,  this.posX,  this.posY, 0, 3, canvas);
                    this.sprite.drawFrame(this.frame / this.frameDivisor,  this.posX,  this.posY, 2, 3, canvas);
                    break;
                case 66:
                    frameIdx = 0;
                    if (this.frame < 2) {
                        frameIdx = 1;
                    } else if (this.frame > this.speed - 4) {
                        frameIdx = 2 - (this.speed - this.frame) / 2;
                    }
                    this.sprite.drawFrameGrid(this.variant * 3 + frameIdx,  this.posX,  this.posY, this.direction, 3, canvas);
                    break;
                case 69:
                case 70:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        // Fragments are placed relative to the target on each draw, so they follow
                        // it. particle.y is the offset that update bounces between 0 and -30.
                        this.sprite.drawFrame(particle.frame,  this.target.posX,  this.target.posY + particle.y, this.direction, 33, canvas);
                    }
                    break;
                case 72:
                    this.sprite.drawFrame(MathUtil.abs(this.variant),  this.posX,  this.posY, this.direction, 3, canvas);
                    break;
                case 73:
                    canvas.setColor(0);
                    canvas.fillRect(this.posX, this.posY,  this.targetX,  this.targetY);
                    break;
                case 74:
                    canvas.setColor( -1);
                    canvas.fillRect(this.posX, this.posY,  this.targetX,  this.targetY);
                    break;
                case 75:
                case 78:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if((particle = (Particle)this.particles.get(idx)).frame == 0) {
                            this.spriteB.drawFrame(particle.age % this.spriteB.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                        } else {
                            this.spriteC.drawFrame(particle.age % this.spriteC.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                        }
                    }
                    // The head alternates two frames every two updates until speed + 10.
                    if(this.frame < this.speed + 10) {
                        this.sprite.drawFrame(this.frame / 2 % 2,  this.posX,  this.posY, 0, 3, canvas);
                    }
                    break;
                case 76:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if((particle = (Particle)this.particles.get(idx)).frame == 0) {
                            this.sprite.drawFrame(particle.age % this.sprite.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                        } else {
                            this.spriteB.drawFrame(particle.age % this.spriteB.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 79:
                    if(this.frame > 6 || this.frame % 2 == 0) {
                        this.sprite.drawFrame(this.variantIndex,  this.posX,  this.posY, 0, 3, canvas);
                    }
                    break;
                case 82:
                    // spriteB starts three frames into its strip, and sprite overlays it for the
                    // first four frames.
                    this.spriteB.drawFrame((this.frame / this.frameDivisor + 3) % this.spriteB.frameCount,  this.posX,  this.posY, this.direction, 33, canvas);
                    if(this.frame < 4) {
                        this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount,  this.posX,  this.posY, this.direction, 33, canvas);
                    }
                    break;
                case 83:
                    // Both layers are placed on the target, so type 83 needs a non-null target.
                    if(this.frame < 6) {
                        this.spriteB.drawFrame(this.frame,  this.target.posX,  this.target.posY - this.target.height / 2, this.direction, 3, canvas);
                    }

                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.frame,  this.target.posX,  this.target.posY + particle.y, this.direction, 33, canvas);
                    }
                    break;
                case 84:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        // particle.kind is passed as the direction argument.
                        this.sprite.drawFrame(particle.frame,  particle.x,  particle.y, particle.kind, 3, canvas);
                    }
                    break;
                case 85:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        MotionBox box;
                        if((box = (MotionBox)this.particles.get(idx)) != null) {
                            if(box.frameCount < 4) {
                                this.sprite.drawFrame(box.stepCount % this.sprite.frameCount,  box.left / 1000, box.top / 1000, 0, 3, canvas);
                            } else if(box.frameCount < 8) {
                                this.spriteB.drawFrame(box.stepCount % this.spriteB.frameCount,  box.left / 1000, box.top / 1000, 0, 3, canvas);
                            } else {
                                int color = 0;
                                if(idx / 2 < this.colors.length) {
                                    color = this.colors[idx / 2];
                                }

                                canvas.setColor(color);
                                canvas.fillRect(box.left / 1000, box.top / 1000, box.right / 1000, box.bottom / 1000);
                                if(box.active) {
                                    canvas.fillRect(box.left / 1000 + 1, box.top / 1000, box.right / 1000 + 1, box.bottom / 1000);
                                }
                            }
                        }
                    }
                    break;
                case 87:
                    this.sprite.drawFrame(this.variant * 3 + 2, this.posX / 100, this.posY / 100, this.direction, 3, canvas);
                    break;
                case 88:
                    // Copies one frame-wide column of the image, starting frameIndices[frame]
                    // frames from the left, with drawRegion.
                    if(this.frame < this.frameIndices.length && this.sprite.getImage() != null) {
                        canvas.drawRegion(this.sprite.getImage(), this.frameIndices[this.frame] * this.sprite.frameWidth, 0, this.sprite.frameWidth, this.sprite.frameHeight, 0, this.posX, this.posY, 33);
                    }
                    break;
                case 91:
                case 92:
                    if(this.frame < this.frameIndices.length) {
                        this.sprite.drawFrame(this.frameIndices[this.frame],  this.posX,  this.posY, this.direction, 3, canvas);
                    }
                    break;
                case 93:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.frame,  particle.x,  particle.y, 0, 3, canvas);
                    }
                    break;
                case 96:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        enemy2 = (Particle)this.particles.get(idx);
                        // Each pillar particle shows a three-frame loop that advances every three
                        // frames.
                        this.sprite.drawFrame(this.frame / 3 % 3,  enemy2.x, enemy2.y, 0, 3, canvas);
                    }
                    break;
                case 97:
                    // Alternates between the two sprites on odd and even frames.
                    if(this.frame % 2 == 1) {
                        this.spriteB.drawFrame(0,  this.posX,  this.posY, this.direction, 33, canvas);
                    } else {
                        this.sprite.drawFrame(0,  this.posX,  this.posY, this.direction, 33, canvas);
                    }
                    break;
                case 98:
                    // frame / 3 covers grid cells 0 to 3 over the first twelve frames.
                    if(this.frame < 12) {
                        this.sprite.drawFrameGrid(this.frame / 3,  this.posX,  this.posY, 0, 33, canvas);
                    }

                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.spriteB.drawFrame(particle.age % 5,  particle.x,  particle.y, 0, 3, canvas);
                    }
                    break;
                case 99:
                    if(this.frame < 8) {
                        this.spriteB.drawFrameGrid(this.frame / 2,  this.posX,  this.posY, 0, 33, canvas);
                        this.sprite.drawFrame(this.frame / 2,  this.posX,  this.posY, 0, 33, canvas);
                    }

                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.spriteC.drawFrame(particle.age % 5,  particle.x,  particle.y, 0, 3, canvas);
                    }
                    break;
                case 101:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        // Particles are drawn relative to the target's position, so nothing is
                        // drawn while target is null.
                        if(this.target != null) {
                            this.sprite.drawFrame(particle.age,  this.target.posX + particle.x, this.target.posY + particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 102:
                    // Frames 0 to 9 play the opening strip, frames 10 to 25 loop spriteB's first
                    // three frames, and from frame 26 frames 3 and 4 alternate every two updates.
                    if(this.frame < 10) {
                        this.sprite.drawFrame(this.frame / 2 % this.sprite.frameCount,  this.posX,  this.posY, 0, 3, canvas);
                    } else if(this.frame < 26) {
                        this.spriteB.drawFrame(this.frame / 2 % 3,  this.posX,  this.posY, 0, 3, canvas);
                    } else {
                        this.spriteB.drawFrame(3 + this.frame / 2 % 2,  this.posX,  this.posY, 0, 3, canvas);
                    }
                    break;
                case 103:
                    if(this.frame < this.frameIndices.length && this.frame >= 0) {
                        this.sprite.drawFrame(this.frameIndices[this.frame],  this.posX,  this.posY, this.direction, 33, canvas);
                    }
                    break;
                case 104:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        // x is offset by GameScreen2.instance.posX, keeping particles at a fixed
                        // place relative to the logical screen.
                        this.sprite.drawFrame(particle.age,  GameScreen2.instance.posX + particle.x, particle.y, 0, 3, canvas);
                    }
                    break;
                case 105:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.frame,  GameScreen2.instance.posX + particle.x, particle.y, 0, 3, canvas);
                    }
                    break;
                case 106:
                    this.sprite.drawFrame(this.frame / 2 % this.sprite.frameCount,  this.posX,  this.posY, 0, 33, canvas);
                    break;
                case 108:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if((particle = (Particle)this.particles.get(idx)).kind == 0) {
                            // Each variant owns a block of four cells (variant << 2). Kind 0 draws
                            // from spriteB and the other kinds from sprite.
                            this.spriteB.drawFrameGrid(particle.frame + (this.variant << 2),  particle.x, particle.y, 0, 3, canvas);
                        } else {
                            this.sprite.drawFrameGrid(particle.frame + (this.variant << 2),  particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 109:
                    this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount,  this.posX,  this.posY, this.direction, 0, canvas);
                    break;
                case 110:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if((particle = (Particle)this.particles.get(idx)).mode == 1) {
                            // Particles in mode 1, which updateWisp sets, draw from spriteB's
                            // three-cell row; all others draw from sprite's four-cell row.
                            this.spriteB.drawFrameGrid(this.variant * 3 + particle.frame,  particle.x, particle.y, 0, 3, canvas);
                        } else {
                            this.sprite.drawFrameGrid((this.variant << 2) + particle.frame,  particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 111:
                    for(int idx = 0; idx < 5; ++idx) {
                        // Five copies of sprite stacked by frame height, each given randomBelow(2)
                        // << 1 as its direction, so the mirroring changes every draw.
                        this.sprite.drawFrame(0,  this.posX,  this.posY - idx * this.sprite.frameHeight + 5, MathUtil.randomBelow(2) << 1, 33, canvas);
                    }
                    this.spriteC.drawFrame(this.frame / 2 % this.spriteC.frameCount,  this.posX,  this.posY + 9, 0, 33, canvas);

                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.spriteB.drawFrameGrid(particle.frame,  this.posX + particle.x, this.posY + particle.y, this.direction, 33, canvas);
                    }
                    break;
                case 112:
                    this.sprite.drawFrameGrid((this.variant << 2) + this.variantIndex,  this.posX,  this.posY, this.direction, 3, canvas);
                    break;
                case 113:
                    // Particles are drawn from last to first, with their thousandths coordinates
                    // divided by 1000.
                    for(int idx = particles.size() - 1; idx >= 0; --idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.spriteB.drawFrame(particle.age / 2 % this.spriteB.frameCount,  particle.x / 1000, particle.y / 1000, 0, 33, canvas);
                    }

                    if(this.frame / 3 < this.sprite.frameCount) {
                        this.sprite.drawFrameGrid(this.frame / 3,  this.posX,  this.posY, this.direction, 33, canvas);
                    }
                    break;
                case 115:
                    this.spriteB.drawFrame(0,  this.posX,  this.posY, 0, 33, canvas);

                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.frame,  particle.x,  particle.y, 0, 3, canvas);
                    }
                    break;
                case 116:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        particle = (Particle)this.particles.get(idx);
                        this.sprite.drawFrame(particle.age % this.sprite.frameCount,  particle.x,  particle.y, 0, 3, canvas);
                    }
                    break;
                case 117:
                    // The last two frames count the index down: speed - 1 shows 1 and speed shows
                    // 0.
                    if(this.frame > this.speed - 2 && this.frame <= this.speed) {
                        this.sprite.drawFrame(this.speed - this.frame,   this.posX,   this.posY, 0, 3, canvas);
                    } else {
                        this.sprite.drawFrame(0,  this.posX,  this.posY, 0, 3, canvas);
                    }
                    break;
                case 119:
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        // Each particle indexes frameIndices by its age; a particle that outlives
                        // the table is skipped.
                        if((particle = (Particle)this.particles.get(idx)).age < this.frameIndices.length) {
                            this.sprite.drawFrameGrid(this.frameIndices[particle.age],  particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 120:
                    if (this.frame < 10) {
                        this.sprite.drawFrame(this.frame / 2,  this.posX,  this.posY, this.direction, 3, canvas);
                    }

                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if((particle = (Particle)this.particles.get(idx)).frame < 2) {
                            // The row is particle.variant and the column advances every two ages.
                            this.spriteB.drawFrameGrid((particle.variant * this.spriteB.columns) + particle.age / 2 % this.spriteB.columns,  particle.x, particle.y, 0, 3, canvas);
                        } else {
                            this.spriteC.drawFrameGrid((particle.variant * this.spriteC.columns) + particle.age / 2 % this.spriteC.columns,  particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 121:
                    // For frame 7 the outline uses entry 3; from frame 8 it stays on entry 4, and
                    // after frame 9 odd frames draw nothing.
                    this.variantIndex = this.frame / 2;
                    if (this.variantIndex >= this.frameIndices.length) {
                        this.variantIndex = this.frameIndices.length - 1;
                    }

                    if (this.frame < 10 || this.frame % 2 == 0) {
                        canvas.setColor(this.frameIndices[this.variantIndex]);
                        canvas.drawRect(GameScreen2.instance.posX, GameScreen2.instance.posY, Screen.logicalWidth,  Screen.logicalHeight);
                    }
                    break;
                case 122:
                    this.sprite.drawFrameGrid(this.frame / this.frameDivisor, this.posX, this.posY, this.direction, 3, canvas);
                    break;
                case 123:
                    this.sprite.drawFrameGrid(this.variant * this.sprite.columns + this.frame / this.frameDivisor, this.posX, this.posY, this.direction, 3, canvas);
                    break;
                case 124:
                    if (this.frameIndices[this.frame] == 5) {
                        if (this.sprite.getImage() != null) {
                            canvas.drawRegion(this.sprite.getImage(), 0, 0, 30, 21, 0, this.posX - 15, this.posY, 3);
                            canvas.drawRegion(this.sprite.getImage(), 19, 0, 30, 21, 0, this.posX + 15, this.posY, 3);
                        }
                    } else {
                        this.sprite.drawFrameGrid(this.frameIndices[this.frame], this.posX, this.posY, 0, 3, canvas);
                    }
                    break;
                case 125:
                    int offsetXLive = this.posX;
                    // x jitters by randomNonZero(3) on frames 0 to 2 and 11 to 13.
                    if (this.frame < 3 || this.frame > 10 && this.frame < 14) {
                        offsetXLive += MathUtil.randomNonZero(3);
                    }
                    this.sprite.drawFrameGrid(this.frameIndices[this.frame], offsetXLive, this.posY, 0, 33, canvas);
                    break;
                case 126:
                    // Stages 0 and 3 show frame variant * 2 and stages 1 and 2 the next frame;
                    // positions are converted back from hundredths.
                    if (this.stage == 0 || this.stage == 3) {
                        this.sprite.drawFrame(this.variant << 1, this.posX / 100, this.posY / 100, this.direction, 3, canvas);
                    } else {
                        this.sprite.drawFrame((this.variant << 1) + 1, this.posX / 100, this.posY / 100, this.direction, 3, canvas);
                    }

                    // spriteB appears at altX/altY only while variantIndex equals 1.
                    if (this.variantIndex == 1) {
                        this.spriteB.drawFrame(this.variantIndex / 2 % this.spriteB.frameCount, this.altX, this.altY, this.direction, 3, canvas);
                    }

                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        if ((enemy2 = (Particle)this.particles.get(idx)).kind == 0) {
                            this.spriteB.drawFrame(enemy2.age / 2 % this.spriteB.frameCount, enemy2.x, enemy2.y, this.direction, 3, canvas);
                        }
                        if(enemy2.kind == 1) {
                            this.spriteC.drawFrame(0, enemy2.x, enemy2.y, this.direction, 3, canvas);
                        }
                    }
                    break;
                case 127:
                    int offsetYLive = this.posY;
                    // The sprite is lifted by the arc table while frame is inside it; frames past
                    // the table draw at posY.
                    if (this.frame < this.offsets.length) {
                        offsetYLive -= this.offsets[this.frame];
                    }
                    this.sprite.drawFrameGrid(this.variantIndex << 1, this.posX, offsetYLive, 0, 3, canvas);
                    break;
                case 128:
                    this.sprite.drawFrame(this.variant << 1, this.posX / 100, this.posY / 100, this.direction, 3, canvas);
            }

        } catch (Exception ex) {
            new StringBuffer("loi End typeeff=").append(this.alpha).toString();
            // Any exception from a draw branch is caught here and its stack trace printed, so draw
            // does not throw to its caller.
            ex.printStackTrace();
        }
    }

    /**
     * Fade timing shared by types 63 and 66. Frames 0 and 1 use column 1, frames after speed - 4
     * use 2 - (speed - frame) / 2, and the rest use column 0. For speed 40, frames 37 and 38 use
     * column 1 and frame 39 uses column 2.
     */
    private void drawPulse(Canvas2 canvas) {
        int i = 0;
        if (this.frame < 2) {
            i = 1;
        } else if (this.frame > speed - 4) {
            i = 2 - (this.speed - this.frame) / 2;
        }
        this.sprite.drawFrameGrid(this.variantIndex * 3 + i, this.posX, this.posY, this.direction, 3, canvas);
    }

    /**
     * Draws the types that draw has no case for, with every position shifted by (offsetX,
     * offsetY). Type 95 becomes streaks in one fixed colour with size arguments 1 and
     * particle.kind; type 100 is its animated sprite.
     */
    public final void drawAt(Canvas2 canvas, int offsetX, int offsetY) {
        switch (this.alpha) {
            case 95:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    Particle particle = (Particle)this.particles.get(idx);
                    canvas.setColor(-1767416);
                    canvas.drawRect(particle.x + offsetX, particle.y + offsetY, 1, particle.kind);
                }
                break;
            case 100:
                this.sprite.drawFrame(this.frame / this.frameDivisor % this.sprite.frameCount,  this.posX + (offsetX), this.posY + (offsetY), this.direction, 3, canvas);
        }

    }

    /**
     * Advances the effect one step. frame is incremented first, so the first update sees frame 1;
     * then the type's branch moves things and calls onStart once its end condition holds. Most
     * types end at frame >= speed, particle types usually also wait for an empty list, and types
     * 30, 69, 83, 85 and 96 also use elapsed time.
     */
    public final void update() {
        ++this.frame;
        switch(this.alpha) {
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
                // Timed group with no motion, only the lifetime check; with speed 6 the effect
                // finishes on the sixth update.
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 6:
            case 87:
            case 128:
                // Ballistic step in hundredths: move by the velocity, then add gravity step to
                // velY.
                this.posX += this.velX;
                this.posY += this.velY;
                this.velY += this.step;
                if(this.frame >= this.speed) {
                    if(this.alpha == 128) {
                        BattleScene.spawnEffect((short)92, 0, this.posX / 100, this.posY / 100, this.direction, this.owner);
                    }
                    this.onStart();
                }
                break;
            case 7:
                // An expired shot spawns a type 1 effect where it started. --idx keeps the loop on
                // the entry that shifted into the removed slot.
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    Particle enemy;
                    (enemy = (Particle)this.particles.get(idx)).update();
                    if(enemy.age >= enemy.life) {
                        this.particles.remove(enemy);
                        LoginMenu.addEffect((short)1, 0, enemy.startX, enemy.startY, this.direction, this.owner);
                        --idx;
                    }
                }
                // Fires four shots, at frames 10, 13, 16 and 19. Each is aimed 140 pixels ahead of
                // the anchor in whichever way it faces at that moment, and frameFor turns the
                // angle into the shot's sprite frame.
                if(this.frame == 10 || this.frame == 13 || this.frame == 16 || this.frame == 19) {
                    this.targetX = this.posX + (this.anchor.facing == 0 ? -140 : 140);
                    this.targetY = this.posY;
                    this.updateFacing();
                    int dx = this.targetX - this.posX;
                    int dy = this.targetY - this.posY;
                    int angle = MathUtil.atan2Deg(dx, dy);
                    Particle enemy1;
                    (enemy1 = setBounds(dx, dy, new Particle())).kind = frameFor(angle);
                    this.particles.add(enemy1);
                    LoginMenu.addEffect((short)3, 0, this.posX, this.posY, this.direction, this.owner);
                }
                if(this.frame >= this.speed) {
                    if(this.particles.size() == 0) {
                        this.onStart();
                    }
                }
                break;
            case 11:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    Particle particle;
                    ++(particle = (Particle)this.particles.get(idx)).age;
                    if(particle.age >= particle.life) {
                        this.particles.remove(particle);
                        --idx;
                    }
                }
                Particle particle2;
                if(this.frame == 2) {
                    (particle2 = new Particle()).x = this.posX;
                    particle2.y = this.posY;
                    particle2.life = 6;
                    particle2.image = new TiledImage(this.variant + 1, 55, 55);
                    this.particles.add(particle2);
                }
                if(this.frame >= this.speed) {
                    if(this.particles.size() == 0) {
                        this.onStart();
                    }
                }
                break;
            case 13:
                // On the arrival frame the command is applied and the impact effects spawn once.
                // After that the bolt only waits for its trail to fade before finishing.
                if(this.frame == this.speed && this.target != null) {
                    this.applyCommand(1, this.target);
                    BattleScene.spawnEffect((short)25, 0, this.targetX, this.targetY, this.direction, this.owner);
                }
                if(this.frame >= this.speed) {
                    if(this.frame == this.speed && this.target != null) {
                        BattleScene.spawnEffect((short)93, 0, this.posX, this.posY, this.direction, this.owner);
                    }
                    if(this.particles.size() == 0) {
                        this.onStart();
                    }
                } else {
                    // Trail particles are added only for variants 1 to 3, at the bolt's position
                    // before it moves; each lives three ages.
                    if ((this.variant == 1 || this.variant == 2 || this.variant == 3)) {
                        particle2 = new Particle(this.posX, this.posY);
                        this.particles.add(particle2);
                    }
                    this.posX += this.velX;
                    this.posY += this.velY;
                }
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    Particle particle;
                    ++(particle = (Particle)this.particles.get(idx)).age;
                    if(particle.age >= 3) {
                        this.particles.remove(particle);
                        --idx;
                    }
                }
                break;
            case 14:
            case 18:
                this.posY += this.velY;
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 15:
                // The first spawn uses owner.posY and the others anchor.posY, which is the same
                // Character for this type. Frames 5 and 15 place their spawn 10 further along
                // negative y than frame 10.
                if(this.frame == 5) {
                    int offX = 20;
                    if(this.direction == 0) {
                        offX = -20;
                    }
                    LoginMenu.addEffect((short)16, 1, this.posX + offX, this.owner.posY - this.anchor.height / 2 - 10 + 5, this.direction, this.owner);
                }
                if(this.frame == 10) {
                    int offX = 30;
                    if(this.direction == 0) {
                        offX = -30;
                    }
                    LoginMenu.addEffect((short)16, 2, this.posX + offX, this.anchor.posY - this.anchor.height / 2 + 5, this.direction, this.owner);
                }
                if(this.frame == 15) {
                    int offX = 20;
                    if(this.direction == 0) {
                        offX = -20;
                    }
                    LoginMenu.addEffect((short)16, 1, this.posX + offX, this.anchor.posY - this.anchor.height / 2 - 10 + 5, this.direction, this.owner);
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 16:
            case 72:
                this.posX += this.velX;
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 17:
                // Lasts six frames beyond speed so that draw can step the sprite back down.
                if(this.frame >= this.speed + 6) {
                    this.onStart();
                }
                break;
            case 21:
            case 105:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    ++particle2.vy;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 22:
                this.updateSpin();
                break;
            case 23:
                this.updateFall();
                break;
            case 24:
                if(this.target != null) {
                    this.posX = this.target.posX;
                    if(this.variant == 0) {
                        this.posY = this.target.posY - this.target.height / 2;
                    } else if(this.variant == 1) {
                        this.posY = this.target.posY - this.target.height - 8;
                    }
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 25:
                this.updateSparks();
                break;
            case 27:
                this.updateBeam();
                break;
            case 28:
                this.posY += this.velY;
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                // Extra type 50 effects on frames 3, 9 and 15, scattered horizontally by
                // randomNonZero(20).
                if(this.frame % 6 == 3 && this.frame < 16) {
                    BattleScene.spawnEffect((short)50, 0, this.posX + MathUtil.randomNonZero(20), this.posY, this.direction, this.owner);
                }
                // Follows the target's mid-height while the target exists and its state is not 4.
                if(this.target != null && this.target.state != 4) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height / 2;
                }
                break;
            case 29:
                this.updateFlash();
                break;
            case 30:
                this.updateBurst();
                break;
            case 31:
                Particle particle;
                this.posY += this.velY;
                if(this.frame == 6) {
                    (particle = new Particle(this.posX, this.posY)).vy = 0;
                    particle.kind = 1;
                    particle.frame = 0;
                    particle.life = 10;
                    this.particles.add(particle);
                }
                if(this.frame == 8) {
                    this.velY = -25;
                }
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle = (Particle)this.particles.get(idx)).update();
                    // The kind 1 column particle copies the effect's velY on every update, so the
                    // two move together.
                    if(particle.kind == 1) {
                        particle.vy = this.velY;
                    }
                    if(particle.age >= particle.life) {
                        this.particles.remove(particle);
                        --idx;
                    }
                }
                if(this.frame < 10 && this.frame % 3 == 2) {
                    for(int idx = 0; idx < 4; ++idx) {
                        (particle = new Particle(this.posX + MathUtil.randomNonZero(20), this.posY - MathUtil.randomBelow(30) + 10)).vy = -2 - MathUtil.randomBelow(4);
                        particle.kind = 0;
                        particle.frame = MathUtil.randomBelow(this.spriteB.frameCount);
                        particle.life = MathUtil.randomInRange(12, 20);
                        this.particles.add(particle);
                    }
                }
                if(this.frame >= this.speed) {
                    if(this.particles.size() == 0) {
                        this.onStart();
                    }
                }
                break;
            case 32:
                // Pinned to the target from frame 6. With speed 15, sparks are emitted on frames
                // 1, 2, 5, 8, 11 and 14 and move with positive vy, opposite to type 31.
                if(this.target != null && this.frame > 5) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY;
                }
                if(this.frame < this.speed && (this.frame % 3 == 2 || this.frame < 3)) {
                    for(int idx = 0; idx < 4; ++idx) {
                        (particle = new Particle(this.posX + MathUtil.randomNonZero(20), this.posY + MathUtil.randomBelow(30) - 72)).vy = 2 + MathUtil.randomBelow(4);
                        particle.kind = 0;
                        particle.frame = MathUtil.randomBelow(this.spriteB.frameCount);
                        particle.life = MathUtil.randomInRange(12, 20);
                        this.particles.add(particle);
                    }
                }
                if(this.frame == 5) {
                    // The column stops at frame 5, and the kind 1 particle copies velY afterward,
                    // so it stops too.
                    this.velY = 0;
                }
                this.posY += this.velY;
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle = (Particle)this.particles.get(idx)).update();
                    if(particle.kind == 1) {
                        particle.vy = this.velY;
                    }
                    if(particle.age >= particle.life) {
                        this.particles.remove(particle);
                        --idx;
                    }
                }
                if(this.frame >= this.speed) {
                    if(this.particles.size() == 0) {
                        this.onStart();
                    }
                }
                break;
            case 33:
                if(this.frame % 5 == 0) {
                    int offX = 28;
                    if(this.direction == 0) {
                        offX = -28;
                    }
                    // y is two thirds of the owner's height from its feet, also offset by
                    // jumpHeight: for height 60 and no jump it is posY - 30.
                    LoginMenu.addEffect((short)25, 2, this.owner.posX + offX, this.owner.posY - this.owner.jumpHeight - (this.owner.height / 3 << 1) + 10, this.direction, this.owner);
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 35:
                if(this.frame >= this.speed) {
                    if(this.particles.size() == 0) {
                        this.onStart();
                    }
                }
                break;
            case 36:
                if(this.frame <= this.speed) {
                    this.posX += this.velX;
                    this.posY += this.velY;
                }
                if(this.frame > this.speed) {
                    this.onStart();
                }
                break;
            case 37:
                this.updateArc();
                break;
            case 38:
                this.updateTrail();
                break;
            case 39:
                if(this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height - 20;
                }
                if(this.frame > this.speed) {
                    this.onStart();
                    if(this.target != null) {
                        // Hands the target over to a type 40 effect through the spawnEffect form
                        // that takes the target's typeId and kind, so the follow-up can find the
                        // same Character.
                        BattleScene.spawnEffect((short)40, this.variant, this.target.posX, this.target.posY - this.target.height - 20, this.target.typeId, this.target.kind, this.variant, this.owner);
                        BattleScene.spawnEffect((short)108, 8, this.target.posX, this.target.posY - this.target.height / 2, (byte)0, this.owner);
                    }
                }
                break;
            case 40:
                if(this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height - 20;
                    // At frame 4, type 40 spawns a type 38 trail at the target's mid-height.
                    if(this.frame == 4) {
                        BattleScene.spawnEffect((short)38, 0, this.target.posX, this.target.posY - this.target.height / 2, this.direction, this.owner);
                    }
                }
                if(this.frame > this.speed) {
                    this.onStart();
                }
                break;
            case 41:
                // Variant 1 re-anchors on the target at frame 1 and starts a type 39 effect on it.
                if(this.variant == 1 && this.frame == 1 && this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height - 20;
                    BattleScene.spawnEffect((short)39, 0, this.target.posX, this.target.posY - this.target.height - 20, this.target.typeId, this.target.kind, (byte)0, this.owner);
                }
                if(this.frame > this.speed) {
                    this.onStart();
                }
                break;
            case 44:
                if(this.frame % 4 == 0) {
                    int offX = 25;
                    if(this.direction == 0) {
                        offX = -25;
                    }
                    LoginMenu.addEffect((short)35, 0, this.anchor.posX + offX, this.anchor.posY - this.anchor.jumpHeight - (this.anchor.height / 3 << 1) + 10, this.direction, this.owner);
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 47:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    if(particle2.age >= particle2.life) {
                        this.particles.remove(particle2);
                        --idx;
                    }
                }
                if(this.particles.size() == 0) {
                    this.onStart();
                }
                break;
            case 48:
            case 50:
            case 120:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    ++particle2.vy;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 49:
                this.posX += this.velX;
                this.posY += this.velY;
                if(this.frame >= this.speed) {
                    // On arrival it spawns a type 50 effect at the target and applies command 2;
                    // target must be non-null here.
                    BattleScene.spawnEffect((short)50, 0, this.target.posX, this.target.posY - this.target.height / 2, this.direction, this.owner);
                    this.applyCommand(2, this.target);
                    this.onStart();
                }
                break;
            case 51:
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 54:
                this.updateShockwave();
                break;
            case 55:
                if(this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY;
                }

                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 56:
                // The target is moved only at frame 3 and only when it is not in state 4, but it
                // is unhidden whatever its state when the effect ends.
                if(this.frame == 3 && this.target != null && this.target.state != 4) {
                    this.target.posX = this.posX;
                    this.target.posY = this.posY;
                    this.target.targetX = this.posX;
                    this.target.targetY = this.posY;
                }
                if(this.frame >= this.speed) {
                    if(this.target != null) {
                        this.target.hidden = false;
                    }
                    this.onStart();
                }
                break;
            case 59:
                this.updateChain();
                break;
            case 60:
            case 107:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 62:
                if(this.frame <= this.speed - 20 && this.frame % 2 == 1) {
                    particle2 = new Particle(this.posX, this.posY);
                    if (this.frame == 1) {
                        particle2.frame = 0;
                    } else if (this.frame == this.speed - 20) {
                        particle2.frame = 2;
                    } else {
                        particle2.frame = 1;
                    }
                    this.particles.add(particle2);
                }
                this.posX += this.velX;
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 69:
            case 83:
                // Ends by elapsed time, not frames: 3000 for type 69 and 1000 for type 83,
                // measured from baseTime. Each fragment bounces: vy reverses once a downward move
                // reaches y 0 or an upward move reaches -30.
                if(GameState.lastFrameTime - this.baseTime >= this.waitTime) {
                    this.onStart();
                }
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    if((particle2 = (Particle)this.particles.get(idx)).vy > 0 && particle2.y >= 0 || particle2.vy < 0 && particle2.y <= -30) {
                        particle2.vy = -particle2.vy;
                    }
                    particle2.y += particle2.vy;
                }
                break;
            case 70:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    if((particle2 = (Particle)this.particles.get(idx)).vy > 0 && particle2.y >= 0 || particle2.vy < 0 && particle2.y <= -30) {
                        particle2.vy = -particle2.vy;
                    }
                    particle2.y += particle2.vy;
                }
                // At frame 30 the target is moved to the position the effect started at, which
                // spawnFragments saved.
                if(this.frame == 30) {
                    this.target.posX = this.targetX;
                    this.target.posY = this.targetY;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 73:
            case 74:
                // Each variant moves one coordinate of each pair by step per update: 3 raises posX
                // and targetY, 0 lowers targetX and raises posY, 1 lowers posX and targetY, and 2
                // raises targetX and lowers posY.
                if(this.variant == 3) {
                    this.posX += this.step;
                    this.targetY += this.step;
                } else if(this.variant == 0) {
                    this.targetX -= this.step;
                    this.posY += this.step;
                } else if(this.variant == 1) {
                    this.posX -= this.step;
                    this.targetY -= this.step;
                } else if(this.variant == 2) {
                    this.targetX += this.step;
                    this.posY -= this.step;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 75:
            case 78:
                if(this.frame > 10) {
                    this.posX += this.velX;
                    this.posY += this.velY;
                }
                if(this.frame < this.speed + 10) {
                    // The loop body runs exactly once (idx <= 0), adding a single spark per
                    // update.
                    for(int idx = 0; idx <= 0; ++idx) {
                        (particle2 = new Particle(this.posX + MathUtil.randomNonZero(4), this.posY + MathUtil.randomNonZero(4))).frame = MathUtil.randomBelow(3);
                        particle2.vy = -1 + MathUtil.randomBelow(3);
                        particle2.vx = MathUtil.randomNonZero(2);
                        particle2.life = 8 + MathUtil.randomBelow(4);
                        this.particles.add(particle2);
                    }
                }
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    ++particle2.vy;
                    if(particle2.age >= particle2.life) {
                        this.particles.remove(particle2);
                        --idx;
                    }
                }
                if(this.frame >= this.speed + 10) {
                    if(this.particles.size() == 0) {
                        this.onStart();
                    }
                }
                break;
            case 76:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    if(particle2.age >= particle2.life) {
                        this.particles.remove(particle2);
                        --idx;
                    }
                }
                if(this.particles.size() == 0) {
                    this.onStart();
                }
                break;
            case 79:
                this.posY += this.velY;
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 84:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    // Once a particle outlives its life it switches to frame 2 two ages later and
                    // frame 3 at four ages, and is removed at six.
                    if(particle2.age > particle2.life) {
                        if(particle2.age - particle2.life == 2) {
                            particle2.frame = 2;
                        }

                        if(particle2.age - particle2.life == 4) {
                            particle2.frame = 3;
                        }

                        if(particle2.age - particle2.life == 6) {
                            this.particles.remove(particle2);
                            --idx;
                        }
                    }
                }
                if(this.particles.size() == 0 && this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 85:
                this.updateBurstRing();
                break;
            case 88:
                this.posY += this.velY;
                // velY is tested first, so once it is nonzero frameIndices is not read here again.
                // Starting from 0, it becomes 3 on the first entry equal to 4, at frame 16.
                if(this.velY == 0 && this.frameIndices[this.frame] == 4) {
                    this.velY = 3;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 93:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    ++particle2.vy;
                    if(particle2.age >= particle2.life) {
                        this.particles.remove(particle2);
                        --idx;
                    }
                }
                // Ends when the last shot particle is gone.
                if(this.frame > 0 && this.particles.size() == 0) {
                    this.onStart();
                }
                break;
            case 95:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    if(particle2.y < particle2.baseY - 60) {
                        particle2.y = particle2.baseY;
                    }
                }
                break;
            case 96:
                Particle enemy2;
                // Each pillar particle moves by its own vx/vy until its life runs out, then sits
                // on the target's mid-height. A missing, state 4 or immovable target ends the
                // effect at once.
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    ++(enemy2 = (Particle)this.particles.get(idx)).age;
                    if(enemy2.age < enemy2.life) {
                        enemy2.x += enemy2.vx;
                        enemy2.y += enemy2.vy;
                    } else {
                        if(this.target != null) {
                            enemy2.vx = 0;
                            enemy2.vy = 0;
                            enemy2.x = this.target.posX;
                            enemy2.y = this.target.posY - this.target.height / 2;
                        }
                        if (this.target == null || target.state == 4 || target.isImmovable()) {
                            particles.clear();
                            this.onStart();
                        }
                    }
                }
                // When duration has passed since startTime, each particle spawns three type 4
                // effects at offsets (-20, -20), (0, 0) and (+20, -20) before the effect ends.
                if(GameState.lastFrameTime - this.startTime >= this.duration) {
                    for(int idx = 0; idx < this.particles.size(); ++idx) {
                        enemy2 = (Particle)this.particles.get(idx);

                        for(int idx2 = 0; idx2 < 3; ++idx2) {
                            BattleScene.spawnEffect((short)4, 0, enemy2.x - 20 + idx2 * 20, enemy2.y - 20 + idx2 % 2 * 20, this.direction, this.owner);
                        }
                    }

                    this.particles.clear();
                    this.onStart();
                }
                break;
            case 97:
                this.posX += this.velX;
                this.posY += this.velY;
                // Spawns a type 35 impact at the target on the arrival frame, then runs five more
                // frames before finishing.
                if (this.frame == this.speed && this.target != null) {
                    BattleScene.spawnEffect((short)35, 0, this.target.posX, this.target.posY - this.target.height / 2, this.direction, this.owner);
                }

                if(this.frame >= this.speed + 5) {
                    this.onStart();
                }
                break;
            case 98:
            case 99:
                // A particle is added every third frame up to speed - 5; each lives five ages.
                if(this.frame % 3 == 0 && this.frame <= this.speed - 5) {
                    Particle particle3 = new Particle(this.posX + MathUtil.randomNonZero(30), this.posY + MathUtil.randomNonZero(10));
                    this.particles.add(particle3);
                }
                if(this.frame >= this.speed && this.particles.size() == 0) {
                    this.onStart();
                }
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    Particle particle3;
                    ++(particle3 = (Particle)this.particles.get(idx)).age;
                    if(particle3.age >= 5) {
                        this.particles.remove(particle3);
                        --idx;
                    }
                }
                break;
            case 101:
            case 104:
                // Two bursts of particles, on frames 3 and 6. Particles are removed only once age
                // exceeds life.
                if(this.frame == 3 || this.frame == 6 ) {
                    int count = MathUtil.randomInRange(4, 7);
                    for(int idx = 0; idx < count; ++idx) {
                        (particle2 = new Particle(this.posX + MathUtil.randomNonZero(20), this.posY + MathUtil.randomNonZero(10))).life = MathUtil.randomInRange(8, 11);
                        particle2.vy = -MathUtil.randomInRange(5, 7);
                        this.particles.add(particle2);
                    }
                }

                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    if(particle2.age > particle2.life) {
                        this.particles.remove(particle2);
                        --idx;
                    }
                }
                if(this.particles.size() == 0 && this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 102:
                if(this.target != null) {
                    if(this.variant == 0) {
                        this.posX = this.target.posX + 6;
                    } else {
                        this.posX = this.target.posX - 6;
                    }
                    this.posY = this.target.posY - this.target.height / 2 + 14;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 103:
                // From frame 15 the effect moves to layer -1.
                if(this.frame == 15) {
                    this.layer = -1;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 106:
                // On every update while the target is in state 4, it is put into state 2 with
                // frame 10.
                if(this.target != null && this.target.state == 4) {
                    this.target.state = 2;
                    this.target.frame = 10;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 108:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    // Gravity is added only on even ages, so vy grows at half the rate of the
                    // types that add 1 every update.
                    if((particle2 = (Particle)this.particles.get(idx)).age % 2 == 0) {
                        ++particle2.vy;
                    }
                    particle2.update();
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 110:
            case 115:
                this.updateWisp();
                break;
            case 111:
                if(this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY;
                }
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    // Particles past -210 relative to posY are dropped; removeAt removes by index.
                    if(particle2.y < -210) {
                        this.particles.removeAt(idx);
                        --idx;
                    }
                }
                if(this.frame % 2 == 1) {
                    for(int idx = 0; idx < 3; ++idx) {
                        (particle2 = new Particle(MathUtil.randomNonZero(20), -5 + MathUtil.randomBelow(10))).vy = -MathUtil.randomInRange(12, 20);
                        particle2.frame = MathUtil.randomBelow(this.spriteB.frameCount);
                        this.particles.add(particle2);
                    }
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 112:
                // Near the end variantIndex climbs: with speed 40, frame 34 gives 0, 35 and 36
                // give 1, 37 and 38 give 2, and 39 and 40 give 3.
                if(this.frame >= this.speed - 6) {
                    this.variantIndex = 3 - (this.speed - this.frame) / 2;
                } else {
                    this.variantIndex = 0;
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 113:
                // Spawns a type 63 pulse with variant 3 at the centre on frame 1.
                if(this.frame == 1) {
                    BattleScene.spawnEffect((short)63, 3, this.posX, this.posY, this.direction, this.owner);
                }
                // On frames 1 to 7, four particles are placed on arms at heading, +90, +180 and
                // +270 degrees, each arm turning 5 degrees per frame. The x multiplier is frame *
                // step and the y multiplier frame * (step - 4), in thousandths; with step 12 at
                // frame 3 they are 36 and 24.
                if(this.frame < 8) {
                    (particle2 = new Particle()).x = this.posX * 1000 + MathUtil.cos(this.heading + this.frame * 5) * this.frame * this.step;
                    particle2.y = this.posY * 1000 + MathUtil.sin(this.heading + this.frame * 5) * this.frame * (this.step - 4);
                    int frameNow = this.frame;
                    particle2.kind = 0;
                    particle2.variant = 0;
                    this.particles.add(particle2);
                    (particle2 = new Particle()).x = this.posX * 1000 + MathUtil.cos(this.heading + 90 + this.frame * 5) * this.frame * this.step;
                    particle2.y = this.posY * 1000 + MathUtil.sin(this.heading + 90 + this.frame * 5) * this.frame * (this.step - 4);
                    int frameNow1 = this.frame;
                    particle2.kind = 0;
                    particle2.variant = 1;
                    this.particles.add(particle2);
                    (particle2 = new Particle()).x = this.posX * 1000 + MathUtil.cos(MathUtil.normalizeAngle(this.heading + 180 + this.frame * 5)) * this.frame * this.step;
                    particle2.y = this.posY * 1000 + MathUtil.sin(MathUtil.normalizeAngle(this.heading + 180 + this.frame * 5)) * this.frame * (this.step - 4);
                    int frameNow2 = this.frame;
                    particle2.kind = 0;
                    particle2.variant = 2;
                    this.particles.add(particle2);
                    (particle2 = new Particle()).x = this.posX * 1000 + MathUtil.cos(MathUtil.normalizeAngle(this.heading + 270 + this.frame * 5)) * this.frame * this.step;
                    particle2.y = this.posY * 1000 + MathUtil.sin(MathUtil.normalizeAngle(this.heading + 270 + this.frame * 5)) * this.frame * (this.step - 4);
                    int frameNow3 = this.frame;
                    particle2.kind = 0;
                    particle2.variant = 3;
                    this.particles.add(particle2);
                }

                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).age++;
                    // At age 1 each particle reads the walk flag under it. Any flag other than 0
                    // and 2 marks it landed, and it is removed below; on 0 or 2 it spawns a type
                    // 66 effect with variant 1. A separate randomBelow(6) draw may also spawn a
                    // type 110.
                    if(particle2.age == 1) {
                        int a;
                        if(particle2.kind == 0) {
                            if((a = GameState.tileMap.getWalkFlag(particle2.x / 1000, particle2.y / 1000)) != 0 && a != 2) {
                                particle2.landed = true;
                            } else {
                                BattleScene.spawnEffect((short)66, 1, particle2.x / 1000, particle2.y / 1000, this.direction, this.owner);
                            }
                        }

                        if(MathUtil.randomBelow(6) == 0) {
                            BattleScene.spawnEffect((short)110, particle2.frame, particle2.x/1000,particle2.y/1000,this.direction,this.owner);
                        }
                    }

                    // Otherwise a particle lives until age / 2 reaches spriteB's frame count, one
                    // pass of the strip at two ages per frame.
                    if(particle2.age / 2 >= this.spriteB.frameCount || particle2.landed) {
                        this.particles.remove(particle2);
                        --idx;
                    }
                }

                if(this.frame >= this.speed && this.particles.size() == 0) {
                    this.onStart();
                }

                break;
            case 114:
                this.posX += this.velX;
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 116:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    if(particle2.age >= particle2.life) {
                        this.particles.remove(particle2);
                        --idx;
                    }
                }
                // Two emitters. On frames where frame % 5 == 1 and a randomBelow(2) draw gives 0,
                // a long-lived particle appears; on frames where frame % 4 == 1, a short-lived
                // one.
                if(this.frame % 5 == 1 && this.frame < this.speed && MathUtil.randomBelow(2) == 0) {
                    (particle2 = new Particle()).x = this.posX + MathUtil.randomNonZero(10);
                    particle2.y = this.posY + MathUtil.randomBelow(20);
                    particle2.vx = MathUtil.randomNonZero(3);
                    particle2.vy = -MathUtil.randomInRange(3, 7);
                    particle2.life = MathUtil.randomInRange(12, 18);
                    this.particles.add(particle2);
                }
                if(this.frame % 4 == 1 && this.frame < this.speed) {
                    (particle2 = new Particle()).x = this.posX + MathUtil.randomNonZero(15);
                    particle2.y = this.posY + MathUtil.randomBelow(20);
                    particle2.vx = MathUtil.randomNonZero(3);
                    particle2.vy = -MathUtil.randomInRange(3, 7);
                    particle2.life = MathUtil.randomInRange(4, 7);
                    this.particles.add(particle2);
                }
                if(this.frame >= this.speed && this.particles.size() == 0) {
                    this.onStart();
                }
                break;
            case 117:
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 119:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    (particle2 = (Particle)this.particles.get(idx)).update();
                    if(particle2.age >= particle2.life) {
                        this.particles.removeAt(idx);
                        --idx;
                    }
                }
                // With speed 7 (variant 0), particles are added at frames 3 and 6, which makes
                // three puffs counting the one from setupSpray.
                if(this.frame % 3 == 0 && this.frame < this.speed) {
                    particle2 = new Particle();
                    particle2.x = this.posX;
                    particle2.y = this.posY;
                    if(this.direction == 0) {
                        particle2.vx = -6;
                    } else {
                        particle2.vx = 6;
                    }
                    particle2.life = this.frameIndices.length;
                    this.particles.add(particle2);
                }

                if(this.frame >= this.speed && this.particles.size() == 0) {
                    this.onStart();
                }

                break;
            case 126:
                for(int idx = 0; idx < this.particles.size(); ++idx) {
                    Particle enemy;
                    (enemy = (Particle)this.particles.get(idx)).update();
                    if(enemy.age >= enemy.life) {
                        this.particles.removeAt(idx);
                        --idx;
                    }
                }
                // The stage blocks run from 2 down to 0, so a stage entered in one block is first
                // handled on the next update. Stage 1's count and stage 2's empty check therefore
                // both start a frame after the transition.
                if (this.stage == 2 && this.particles.size() == 0) {
                    // Stage 2 to 3: once the kind 0 particle from stage 1 has expired, a kind 1
                    // particle with vy -4 and two type 108 effects 4 pixels either side mark the
                    // end.
                    this.stage = 3;
                    Particle enemy;
                    (enemy = new Particle()).kind = 1;
                    enemy.life = 8;
                    enemy.x = this.posX / 100;
                    enemy.y = this.posY / 100;
                    enemy.vy = -4;
                    this.particles.add(enemy);
                    BattleScene.spawnEffect((short)108, 7, this.posX / 100 - 4, this.posY / 100, this.direction, this.owner);
                    BattleScene.spawnEffect((short)108, 7, this.posX / 100 + 4, this.posY / 100, this.direction, this.owner);
                }
                // Stage 1 waits eight updates, counting in variantIndex. It then sets altX/altY 15
                // from the owner's feet, adds a kind 0 particle built by setBoundsWithAnchor
                // between that point and this effect's pixel position, and sets owner.engaged.
                if (this.stage == 1) {
                    this.variantIndex++;
                    if (this.variantIndex == 8) {
                        this.stage = 2;
                        this.altX = this.owner.posX;
                        this.altY = this.owner.posY - 15;
                        Particle enemy = new Particle();
                        int dx = this.posX / 100 - this.altX;
                        int dy = this.posY / 100 - this.altY;
                        enemy.kind = 0;
                        setBoundsWithAnchor(dx, dy, enemy, this.altX, this.altY, this.posX / 100, this.posY / 100);
                        this.particles.add(enemy);
                        this.owner.engaged = true;
                    }
                }
                // Stage 0 flies in hundredths until velY is no longer negative. It then freezes,
                // spawns a type 85 ray burst with duration 500 at that spot, and resets
                // variantIndex for stage 1's count.
                if (this.stage == 0) {
                    this.posX += this.velX;
                    this.posY += this.velY;
                    this.velY += this.step;
                    if (this.velY >= 0) {
                        this.velX = 0;
                        this.velY = 0;
                        this.step = 6;
                        this.stage = 1;
                        BattleScene.spawnEffect((short)85, 0, this.posX / 100, this.posY / 100, 500, this.direction, this.owner);
                        this.variantIndex = 0;
                    }
                }
                if(this.frame >= this.speed) {
                    this.onStart();
                }
                break;
            case 127:
                // For the first three updates the owner keeps frame 33 and faces this effect's
                // direction.
                if(this.frame < 4) {
                    this.owner.frame = 33;
                    int targetX = this.target.posX;
                    int ownerX = this.owner.posX;
                    this.owner.facing = this.direction;
                }

                this.posX += this.velX;
                this.posY += this.velY;
                if(this.frame >= this.speed) {
                    // On arrival, variant 10 and above spawns type 128 and lower variants spawn
                    // type 126. The new effect gets variant % 10 as its variant and the target as
                    // its owner.
                    if(this.variant >= 10) {
                        BattleScene.spawnEffect((short)128, this.variantIndex, this.posX, this.posY, (byte)0, this.target);
                    } else {
                        BattleScene.spawnEffect((short)126, this.variantIndex, this.posX, this.posY, (byte)0, this.target);
                    }

                    this.onStart();
                }
        }

    }

    /**
     * Type 25. Sparks live three ages. While frame < speed, variants 2 and 3 add one near
     * posX/posY on every even frame. After speed, the effect ends once the last spark is gone.
     */
    private void updateSparks() {
        Particle particle;

        for(int idx = 0; idx < this.particles.size(); ++idx) {
            ++(particle = (Particle)this.particles.get(idx)).age;
            if(particle.age >= 3) {
                this.particles.remove(particle);
                --idx;
            }
        }
        if(this.frame >= this.speed) {
            if(this.particles.size() == 0) {
                this.onStart();
            }
        } else if((this.variant == 2 || this.variant == 3) && this.frame % 2 == 0) {
            particle = new Particle(this.posX + MathUtil.randomNonZero(15), this.posY + MathUtil.randomNonZero(20));
            this.particles.add(particle);
        }
    }

    /**
     * Type 37 flight. At frame 1 the path is recomputed toward the target's mid-height with step
     * 14, and speed grows by 2. At frame == speed it applies command 1 and spawns the impact (type
     * 25 for variant 1, otherwise type 8) plus a type 93 burst with variant 2.
     */
    private void updateArc() {
        Particle particle;

        if(this.frame == this.speed) {
            this.applyCommand(1, this.target);
            if (this.variant == 1) {
                BattleScene.spawnEffect((short)25, 0, this.targetX, this.targetY, this.direction, this.owner);
            } else {
                BattleScene.spawnEffect((short)8, 0, this.targetX, this.targetY, this.direction, this.owner);
            }
            BattleScene.spawnEffect((short)93, 2, this.targetX, this.targetY, this.direction, this.owner);
        }
        if(this.frame >= this.speed) {
            if(this.particles.size() == 0) {
                this.onStart();
            }
        } else if (this.frame > 0) {
            if (this.variant == 1) {
                particle = new Particle(this.posX, this.posY);
                this.particles.add(particle);
            }
            this.posX += this.velX;
            this.posY += this.velY;
        }
        // The re-aim comes after the first move, so the shot travels one step on its earlier
        // velocity before turning.
        if(this.frame == 1) {
            if(this.target != null) {
                this.targetY = this.target.posY - this.target.height / 2;
            }
            int dx = this.targetX - this.posX;
            int dy = this.targetY - this.posY;
            this.step = 14;
            this.setBounds(dx, dy, null);
            this.speed += 2;
        }

        // Trail particles live four ages.
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            ++(particle = (Particle)this.particles.get(idx)).age;
            if(particle.age >= 4) {
                this.particles.remove(particle);
                --idx;
            }
        }
    }

    /**
     * Ends one update later than the frame >= speed checks elsewhere: only when frame exceeds
     * speed and every particle, each lasting six ages, is gone.
     */
    private void updateTrail() {
        Particle particle;

        if(this.frame < this.speed && this.frame % 2 == 0) {
            (particle = new Particle()).x = this.posX + MathUtil.randomNonZero(20);
            particle.y = this.posY + MathUtil.randomNonZero(20);
            this.particles.add(particle);
        }
        if(this.frame > this.speed && this.particles.size() == 0) {
            this.onStart();
        }
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            ++(particle = (Particle)this.particles.get(idx)).age;
            if(particle.age >= 6) {
                this.particles.remove(particle);
                --idx;
            }
        }
    }

    /**
     * Type 54. Three elliptical rings are stamped on frames 1, 3 and 6: 8 points every 45 degrees
     * on radii 45 by 35, 12 every 30 degrees on 65 by 45, and 24 every 15 degrees on 85 by 55.
     * Each point lives three ages, and the end check runs first while the rest of the body still
     * runs.
     */
    private void updateShockwave() {
        int angle;
        Particle particle;
        if(this.frame >= this.speed) {
            this.onStart();
        }
        int idx;
        // Frame is at least 1 when update calls this method, so the eight-particle ring is
        // spawned at frame 1.
        if(this.frame == 1) {
            angle = 0;

            for(idx = 0; idx < 8; ++idx) {
                particle = new Particle(this.posX + MathUtil.cos(angle)*45/1000, this.posY + MathUtil.sin(angle)*35/1000);
                this.particles.add(particle);
                angle += 45;
            }
        }

        if(this.frame == 3) {
            angle = 0;

            for(idx = 0; idx < 12; ++idx) {
                particle = new Particle(this.posX + MathUtil.cos(angle)*65/1000, this.posY + MathUtil.sin(angle)*45/1000);
                this.particles.add(particle);
                angle += 30;
            }
        }

        // idx counts every ring point, so only qualifying points at even counts (the 2nd, 4th and
        // so on of the ring) spawn type 110.
        idx = 0;
        if(this.frame == 6) {
            angle = 0;

            for(int idx2 = 0; idx2 < 24; ++idx2) {
                ++idx;
                particle = new Particle(this.posX + MathUtil.cos(angle)*85/1000, this.posY + MathUtil.sin(angle)*55/1000);
                this.particles.add(particle);

                int hit;
                // For variant 1, points on walk flag 0 or 2 are also added to secondaryParticles.
                // The same Particle object is in both lists, so while it is in both it ages in
                // both loops.
                if(this.variant == 1 && ((hit = GameState.tileMap.getWalkFlag(particle.x, particle.y)) == 0 || hit == 2)) {
                    this.secondaryParticles.add(particle);
                    if (idx % 2 == 0) {
                        BattleScene.spawnEffect((short)110, 0, particle.x, particle.y, this.direction, this.owner);
                    }
                }

                angle += 15;
            }
        }

        for(idx = 0; idx < this.particles.size(); ++idx) {
            ++(particle = (Particle)this.particles.get(idx)).age;
            if(particle.age >= 3) {
                this.particles.remove(particle);
                --idx;
            }
        }

        // Expired secondary points spawn a type 63 effect on every second removal, counted by idx.
        idx = 0;

        int idx2;
        for(idx2 = 0; idx2 < this.secondaryParticles.size(); ++idx2) {
            ++(particle = (Particle)this.secondaryParticles.get(idx2)).age;
            if (particle.age >= 8) {
                if (idx % 2 == 0) {
                    BattleScene.spawnEffect((short)63, 0, particle.x, particle.y, this.direction, this.owner);
                }
                ++idx;

                this.secondaryParticles.remove(particle);
                --idx2;
            }
        }
    }

    /**
     * Type 30 cycle. Every MotionBox steps once per update. When frame reaches speed all boxes are
     * dropped; then either the effect ends because duration has passed since startTime, or frame
     * resets to 0 with a new speed and a fresh set of rays.
     */
    private void updateBurst() {
        MotionBox box;
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            (box = (MotionBox)this.particles.get(idx)).step();
            if(this.frame >= this.speed) {
                this.particles.remove(box);
                --idx;
            }
        }
        if(this.frame >= this.speed) {
            if(GameState.lastFrameTime - this.startTime >= this.duration) {
                this.particles.clear();
                this.onStart();
            } else {
                this.speed = MathUtil.randomInRange(4, 6);
                this.frame = 0;
                this.spawnRadialRays(this.step, this.innerRadius, this.outerRadius, 0);
            }
        }
    }

    /**
     * Same cycle as updateBurst for type 85, regenerating rays with frameRange 10 so every box
     * gets a new frameCount.
     */
    private void updateBurstRing() {
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            MotionBox box;
            (box = (MotionBox)this.particles.get(idx)).step();
            if(this.frame >= this.speed) {
                this.particles.remove(box);
                --idx;
            }
        }
        if(this.frame >= this.speed) {
            if(GameState.lastFrameTime - this.startTime >= this.duration) {
                this.particles.clear();
                this.onStart();
            } else {
                this.speed = MathUtil.randomInRange(4, 6);
                this.frame = 0;
                this.spawnRadialRays(this.step, this.innerRadius, this.outerRadius, 10);
            }
        }
    }

    /**
     * Type 29. Like updateArc, but every moving frame leaves a trail particle, and the impact is
     * always command 1 plus a type 25 effect.
     */
    private void updateFlash() {
        Particle particle;
        if(this.frame == this.speed) {
            this.applyCommand(1, this.target);
            BattleScene.spawnEffect((short)25, 0, this.targetX, this.targetY, this.direction, this.owner);
        }
        if(this.frame >= this.speed) {
            if(this.particles.size() == 0) {
                this.onStart();
            }
        } else if(this.frame > 0) {
            particle = new Particle(this.posX, this.posY);
            this.particles.add(particle);
            this.posX += this.velX;
            this.posY += this.velY;
        }
        if(this.frame == 1) {
            if(this.target != null) {
                this.targetY = this.target.posY - this.target.height / 2;
            }
            int dx = this.targetX - this.posX;
            int dy = this.targetY - this.posY;
            this.step = 14;
            this.setBounds(dx, dy, null);
            this.speed += 2;
        }
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            ++(particle = (Particle)this.particles.get(idx)).age;
            if(particle.age >= 4) {
                this.particles.remove(particle);
                --idx;
            }
        }
    }

    /**
     * Type 27. On the arrival frame it applies command 1 and, with a target, spawns a type 19
     * burst, a type 93 burst and, for variant 2, a type 108 with variant 6. Since frame equals
     * speed there, the type 19 variant is 0 only when speed is below 3.
     */
    private void updateBeam() {
        Particle particle;
        if(this.frame == this.speed) {
            this.applyCommand(1, this.target);
            if(this.target != null) {
                BattleScene.spawnEffect((short)19, this.frame / 3 == 0 ? 0 : 1, this.target.posX, this.target.posY - this.target.height / 2, this.direction, this.owner);
                BattleScene.spawnEffect((short)93, 0, this.target.posX, this.target.posY - this.target.height / 2, this.direction, this.owner);
                if(this.variant == 2) {
                    BattleScene.spawnEffect((short)108, 6, this.target.posX, this.target.posY - this.target.height / 2, this.direction, this.owner);
                }
            }
        }
        if(this.frame >= this.speed) {
            if(this.particles.size() == 0) {
                this.onStart();
            }
        } else {
            // Variant 2 leaves two trail particles per moving frame, 16 pixels either side of the
            // path; they last three ages.
            if(this.variant == 2) {
                particle = new Particle(this.posX, this.posY - 16);
                this.particles.add(particle);
                particle = new Particle(this.posX, this.posY + 16);
                this.particles.add(particle);
            }
            this.posX += this.velX;
            this.posY += this.velY;
        }
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            ++(particle = (Particle)this.particles.get(idx)).age;
            if(particle.age >= 3) {
                this.particles.remove(particle);
                --idx;
            }
        }
    }

    /**
     * Types 59 and 107. Each particle gains 1 in vy per update until its age equals
     * particle.variant, then stops. If the walk flag there is neither 0 nor 2, its age jumps to
     * 100 so it is removed at once; otherwise it stays until its life. The effect moves to layer
     * -1 at frame 10 and ends at speed.
     */
    private void updateChain() {
        if(this.frame == 10) {
            this.layer = -1;
        }
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            Particle particle;
            (particle = (Particle)this.particles.get(idx)).update();
            if(particle.age < particle.variant) {
                ++particle.vy;
            } else if(particle.age == particle.variant) {
                particle.vx = 0;
                particle.vy = 0;
                int flag;
                if((flag = GameState.tileMap.getWalkFlag(particle.x, particle.y)) != 0 && flag != 2) {
                    particle.age = 100;
                }
            }
            if(particle.age >= 100 || particle.age >= particle.life) {
                this.particles.remove(particle);
                --idx;
            }
        }
        if(this.frame >= this.speed) {
            this.onStart();
        }
    }

    /**
     * Types 110 and 115 use the same landing rule as updateChain. For type 110, a particle that
     * stops on flag 0 or 2 with frame 2 or 3 may, on a randomBelow(2) draw, switch to mode 1: it
     * restarts at frame 0 and counts up toward 2 over its last ages.
     */
    private void updateWisp() {
        if(this.frame == 10) {
            this.layer = -1;
        }
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            Particle particle;
            (particle = (Particle)this.particles.get(idx)).update();
            if(particle.mode == 1) {
                // Example with life 14: age 13 gives frame 1 and age 14 gives frame 2 as the
                // particle is removed; the clamp keeps the frame between 0 and 2.
                if(particle.age > particle.life - 2) {
                    particle.frame = 2 - (particle.life - particle.age);
                }
                if(particle.frame > 2 || particle.frame < 0) {
                    particle.frame = 2;
                }
            }
            if(particle.age < particle.variant) {
                ++particle.vy;
            } else if(particle.age == particle.variant) {
                particle.vx = 0;
                particle.vy = 0;
                int flag;
                if((flag = GameState.tileMap.getWalkFlag(particle.x, particle.y)) != 0 && flag != 2) {
                    particle.age = 100;
                } else if(this.alpha != 115 && MathUtil.randomBelow(2) == 0 && (particle.frame == 2 || particle.frame == 3)) {
                    particle.mode = 1;
                    particle.frame = 0;
                }
            }
            if(particle.age >= 100 || particle.age >= particle.life) {
                this.particles.remove(particle);
                --idx;
            }
        }
        // Ends past speed with no particles, or at frame 80 regardless. For type 115, speed comes
        // from randomInRange(104, 130), so the 80-frame cap is what ends it.
        if(this.frame >= this.speed && this.particles.size() == 0 || this.frame >= 80) {
            this.onStart();
        }
    }

    /**
     * Type 23. While frame <= speed it adds three trail particles and moves; at frame == speed it
     * spawns a type 1 effect at (targetX, targetY). It ends once the trail, moving 2 per age in y
     * and lasting four ages, is gone.
     */
    private void updateFall() {
        Particle particle;

        if(this.frame <= this.speed) {
            for(int idx = 0; idx < 3; ++idx) {
                (particle = new Particle(this.posX + MathUtil.randomNonZero(4), this.posY + MathUtil.randomNonZero(4))).age = MathUtil.randomBelow(3);
                this.particles.add(particle);
            }
            this.posX += this.velX;
            this.posY += this.velY;
        }
        if(this.frame == this.speed) {
            BattleScene.spawnEffect((short)1, 0, this.targetX, this.targetY, this.direction, this.owner);
        }
        if(this.frame >= this.speed && this.particles.size() == 0) {
            this.onStart();
        }
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            particle = (Particle)this.particles.get(idx);
            particle.y += 2;
            ++particle.age;
            if(particle.age >= 4) {
                this.particles.remove(particle);
                --idx;
            }
        }
    }

    /**
     * Type 22. Frames 1 to 5 follow the throw, frame 5 stops it, and frame 10 switches to
     * steering. speed becomes 60, heading starts at 180 for direction 0 and 0 otherwise, thrust is
     * 4096, and deltaX/deltaY are thrust times cos/sin shifted right by 10. steerToward then homes
     * on the target on every later update.
     */
    private void updateSpin() {
        if(this.active) {
            if(this.frame % 2 == 0) {
                for(int idx = 0; idx < 3; ++idx) {
                    Particle particle;
                    (particle = new Particle(this.posX + MathUtil.randomNonZero(4), this.posY + MathUtil.randomNonZero(4))).age = MathUtil.randomBelow(3);
                    this.particles.add(particle);
                }
            }
            if(this.frame <= 5) {
                this.posX += this.velX;
                this.posY += this.velY;
            }
            if(this.frame == 5) {
                this.velX = 0;
                this.velY = 0;
            }
            if(this.frame == 10) {
                this.speed = 60;
                this.step = 10000;
                this.frameDivisor = 2;
                this.heading = 0;
                switch(this.direction) {
                    case 0:
                        this.heading = 180;
                        break;
                    case 2:
                        this.heading = 0;
                }

                this.thrust = 4096;
                this.velX = 0;
                this.velY = 0;
                this.steps = 0;
                this.deltaX = this.thrust * MathUtil.cos(this.heading) >> 10;
                this.deltaY = this.thrust * MathUtil.sin(this.heading) >> 10;
            }
            if(this.frame >= 10) {
                this.steerToward(this.target, 0);
            }
        } else if(this.particles.size() == 0) {
            this.onStart();
            BattleScene.spawnEffect((short)91, 0, this.posX, this.posY, this.direction, this.owner);
        }
        for(int idx = 0; idx < this.particles.size(); ++idx) {
            Particle particle = (Particle)this.particles.get(idx);
            particle.y += 2;
            ++particle.age;
            if(particle.age >= 6) {
                this.particles.remove(particle);
                --idx;
            }
        }

    }

    /**
     * Stop request. Type 22 only clears active, so updateSpin can let its trail fade and spawn its
     * end effect; every other type finishes immediately.
     */
    public final void onStop() {
        if(this.alpha == 22) {
            this.active = false;
        } else {
            this.onStart();
        }
    }

    /**
     * Marks the effect finished and sets frame to -1. update calls it when an end condition holds,
     * and several setups call it to cancel an effect before it starts.
     */
    public final void onStart() {
        this.finished = true;
        this.frame = -1;
    }

    /**
     * Launch velocity in hundredths for types 6 and 87. velX comes from randomSigned(150, 400) and
     * velY from the negated randomInRange(700, 1000). Variant 1 adds 50 to each lower bound and
     * 100 to each upper one, giving randomSigned(200, 500) and randomInRange(750, 1100).
     */
    private void randomizeVelocity() {
        int i = 0;
        if (this.variant == 1) {
            i = 50;
        }

        this.velX = MathUtil.randomSigned(i + 150, 400 + (i << 1));
        this.velY = -MathUtil.randomInRange(i + 700, 1000 + (i << 1));
    }

    // Spawns four pairs of opposite rays around (altX, altY), in fixed-point coordinates scaled by 1000.
    private void spawnRadialRays(int thickness, int minReach, int maxReach, int frameRange) {
        // The list is cleared only when frame is -1; in a normal cycle updateBurst has already
        // removed the old boxes before calling this.
        if(this.frame == -1) {
            this.particles.clear();
        }

        this.colors = new int[4];
        // This guard, and the one on hi below, keep each randomInRange range non-empty.
        if(maxReach <= minReach) {
            maxReach = minReach + 1;
        }

        int i;
        // On a randomBelow(2) draw, each colour is either a random entry of the colorSet row or
        // that row's third entry.
        for(i = 0; i < 4; ++i) {
            if(MathUtil.randomBelow(2) == 0) {
                this.colors[i] = colorTable[this.colorSet][MathUtil.randomBelow(3)];
            } else {
                this.colors[i] =  colorTable[this.colorSet][2];
            }
        }

        for(i = 0; i < 4; ++i) {
            MotionBox box = new MotionBox();
            // Ray i gets a base angle inside its own 45-degree sector with 5 degrees of margin; i
            // = 1 draws from 50 to 85. The four rays thus spread over 5 to 175 degrees, and their
            // opposites cover the other half.
            int lo = 5 + i * 45;
            int hi;
            if((hi = 45 + i * 45 - 5) <= lo) {
                hi = lo + 1;
            }

            int reach = MathUtil.randomInRange(minReach, maxReach);
            int thick = MathUtil.randomInRange(thickness, thickness + 3);
            int baseAngle = MathUtil.randomInRange(lo, hi);
            int innerLen = MathUtil.randomInRange(13, 23);
            boolean flip = MathUtil.randomBelow(4) == 0;
            int angle = MathUtil.normalizeAngle(baseAngle % 360);
            // The box runs along the angle from reach + innerLen out to innerLen from the centre,
            // with a thickness vector of sin and cos times thick; its flip flag is shared with its
            // opposite.
            box.setBounds(this.altX - MathUtil.sin(angle) * (reach + innerLen), this.altY - MathUtil.cos(angle) * (reach + innerLen), this.altX - MathUtil.sin(angle) * innerLen, this.altY - MathUtil.cos(angle) * innerLen, MathUtil.sin(angle) * thick, MathUtil.cos(angle) * thick, flip);
            if(frameRange > 0) {
                box.frameCount = MathUtil.randomBelow(frameRange);
            }

            this.particles.add(box);
            MotionBox opposite = new MotionBox();
            // The opposite ray points 180 degrees away, skewed by randomSigned(2, 5).
            int oppositeAngle = MathUtil.normalizeAngle((angle + (180 + MathUtil.randomSigned(2, 5))) % 360);
            opposite.setBounds(this.altX - MathUtil.sin(oppositeAngle) * (reach + innerLen), this.altY - MathUtil.cos(oppositeAngle) * (reach + innerLen), this.altX - MathUtil.sin(oppositeAngle) * innerLen, this.altY - MathUtil.cos(oppositeAngle) * innerLen, MathUtil.sin(oppositeAngle) * thick, MathUtil.cos(oppositeAngle) * thick, flip);
            if(frameRange > 0) {
                opposite.frameCount = MathUtil.randomBelow(frameRange);
            }

            this.particles.add(opposite);
        }

    }

    /**
     * Shared by types 69 and 70. Particles start up to 30 along negative y, with random signed
     * vertical speed and frame 3 plus randomBelow(3). The effect's own position is saved in
     * targetX/targetY and it is moved onto the target, which must be non-null.
     */
    private void spawnFragments(int count) {
        Particle particle;
        this.sprite = new TiledImage( 179, 54, 25);

        int idx;
        for(idx = 0; idx < count; ++idx) {
            (particle = new Particle()).y = -MathUtil.randomBelow(30);
            particle.vy = MathUtil.randomSigned(3, 8);
            particle.frame = 3 + MathUtil.randomBelow(3);
            this.particles.add(particle);
        }

        this.targetX = this.posX;
        this.targetY = this.posY;
        this.posX = this.target.posX;
        this.posY = this.target.posY;

    }

    /**
     * Debris for types 59, 107, 110 and 115, chosen by alpha, with each type overriding sprite,
     * count and speed. particle.variant is the age at which updateChain or updateWisp stops the
     * particle to test the ground. Type 115 lifts particles 15, makes the first one frame 3, and
     * sets life to the landing age plus randomInRange(70, 100).
     */
    private void spawnParticles() {
        this.speed = MathUtil.randomInRange(24, 40);
        this.sprite = new TiledImage( 139, 10, 10);
        int count = MathUtil.randomInRange(4, 8);
        this.speed = MathUtil.randomInRange(34, 60);
        if(this.alpha == 107) {
            this.sprite = new TiledImage( 162, 10, 20);
            count = MathUtil.randomInRange(3, 5);
            this.speed = MathUtil.randomInRange(10, 16);
        } else if(this.alpha == 110) {
            this.sprite = new TiledImage( 227, 10, 10, 4);
            this.spriteB = new TiledImage( 226, 13, 11, 3);
            this.speed = MathUtil.randomInRange(34, 60);
        } else if(this.alpha == 115) {
            count = MathUtil.randomInRange(10, 14);
            this.sprite = new TiledImage( 262, 20, 15);
            this.spriteB = new TiledImage( 261, 61, 33);
            this.speed = MathUtil.randomInRange(104, 130);
        }

        for(int idx = 0; idx < count; ++idx) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtil.randomNonZero(5);
            particle.y = this.posY + MathUtil.randomNonZero(7);
            particle.frame = MathUtil.randomBelow(this.sprite.frameCount);
            particle.variant = MathUtil.randomInRange(12, 16);
            particle.kind = MathUtil.randomBelow(2);
            particle.vy = MathUtil.randomSigned(2, 5) - 6;
            particle.vx = MathUtil.randomBelow(5);
            if(this.alpha == 110) {
                particle.frame = MathUtil.randomBelow(4);
            } else if(this.alpha == 115) {
                particle.y -= 15;
                if(idx == 0) {
                    particle.frame = 3;
                } else {
                    particle.frame = MathUtil.randomBelow(3);
                }

                particle.variant = MathUtil.randomInRange(8, 12);
                particle.life = particle.variant + MathUtil.randomInRange(70, 100);
                particle.vx = 1 + MathUtil.randomBelow(5);
                this.layer = -1;
            } else if(this.alpha == 107) {
                particle.kind = MathUtil.randomBelow(2);
                particle.vy = MathUtil.randomSigned(2, 5);
                particle.vx = MathUtil.randomInRange(2, 5);
            }

            // Even indices are mirrored so the burst spreads both ways.
            if(idx % 2 == 0) {
                particle.vx = -particle.vx;
            }

            this.particles.add(particle);
        }

    }

    /**
     * Type 60. Variant 1 uses fewer particles and a shorter speed, and variant 2 a different
     * splash strip. Particles fan out with alternating horizontal sign and random signed vertical
     * speed, and the shared 60/107 branch of update moves them until speed.
     */
    private void setupSplash() {
        this.speed = MathUtil.randomInRange(10, 14);
        int count = MathUtil.randomInRange(5, 9);
        if(this.variant == 1) {
            count = MathUtil.randomInRange(3, 7);
            this.speed = MathUtil.randomInRange(6, 10);
            this.spriteB = new TiledImage(79, 25, 25);
            this.sprite = new TiledImage(142, 10, 10);
        } else if(this.variant == 2) {
            this.spriteB = new TiledImage(87, 35, 35, 28, 28);
            this.sprite = new TiledImage(214, 8, 8);
        } else {
            this.spriteB = new TiledImage(141, 50, 54, 36, 39);
            this.sprite = new TiledImage(142, 10, 10);
        }

        for(int idx = 0; idx < count; ++idx) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtil.randomNonZero(20);
            particle.y = this.posY + MathUtil.randomNonZero(20);
            particle.frame = MathUtil.randomBelow(this.sprite.frameCount);
            particle.kind = MathUtil.randomBelow(2);
            particle.vy = MathUtil.randomSigned(1, 4);
            particle.vx = MathUtil.randomInRange(1, 4);
            if(idx % 2 == 0) {
                particle.vx = -particle.vx;
            }

            this.particles.add(particle);
        }
    }

    /**
     * Type 54 setup. Under low graphics the grid variants (4 and above) fall back to variant 0.
     * Variants 4 to 7 store their row as variantIndex = variant - 4, and variant 8 uses the same
     * grid with rows chosen in draw. Three starting sparks are scattered near posX/posY before
     * updateShockwave adds the rings.
     */
    private void setupHitSparks() {
        this.sprite = new TiledImage(27, 24, 32);
        this.speed = 10;
        if(GameState.lowGraphic && this.variant >= 4) {
            this.variant = 0;
        }

        if(this.variant == 1) {
            this.sprite = new TiledImage(99, 32, 32);
            this.spriteB = new TiledImage(138, 62, 64, 47, 48);
            this.speed = 14;
        } else if(this.variant == 2) {
            this.sprite = new TiledImage(225, 24, 32);
        } else if(this.variant == 3) {
            this.sprite = new TiledImage(85, 34, 34, 28, 28);
        } else if(this.variant >= 4 && this.variant <= 7) {
            this.variantIndex = this.variant - 4;
            this.sprite = new TiledImage(273, 24, 32, 3);
        } else if(this.variant == 8) {
            this.sprite = new TiledImage(273, 24, 32, 3);
        }

        for(int idx = 0; idx < 3; ++idx) {
            Particle particle = new Particle(this.posX + MathUtil.randomNonZero(15), this.posY + MathUtil.randomNonZero(15));
            this.particles.add(particle);
        }
    }

    /**
     * Type 50: ten particles with random sideways speed and random starting age, handled by the
     * same gravity update and draw as type 48.
     */
    private void spawnDrops() {
        this.sprite = new TiledImage(113, 25, 25);
        this.spriteB = new TiledImage(52, 5, 5);
        this.speed = 16;
        this.frameDivisor = 2;

        for(int idx = 0; idx < 10; ++idx) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtil.randomNonZero(3), this.posY + MathUtil.randomNonZero(3))).vx = MathUtil.randomNonZero(5);
            particle.vy = -5 + MathUtil.randomNonZero(5);
            particle.age = MathUtil.randomBelow(4);
            this.particles.add(particle);
        }
    }

    /**
     * Type 93. It is cancelled outright under low graphics; otherwise variant picks the strip, and
     * four to seven shots get random signed vx, vy of -7 plus randomInRange(1, 4), and a life from
     * randomInRange(10, 14).
     */
    private void spawnShots() {
        if(GameState.lowGraphic) {
            this.onStart();
            return;
        }

        if(this.variant == 2) {
            this.sprite = new TiledImage(110, 5, 5);
        } else if(this.variant == 1) {
            this.sprite = new TiledImage(52, 5, 5);
        } else {
            this.sprite = new TiledImage(54, 5, 5);
        }

        int count = MathUtil.randomInRange(4, 7);
        for(int idx = 0; idx < count; ++idx) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtil.randomNonZero(5), this.posY + MathUtil.randomNonZero(5))).vx = MathUtil.randomSigned(1, 5);
            particle.vy = -7 + MathUtil.randomInRange(1, 4);
            particle.life = MathUtil.randomInRange(10, 14);
            particle.frame = MathUtil.randomBelow(this.sprite.frameCount);
            this.particles.add(particle);
        }
    }

    /**
     * Type 32. The column particle (kind 1) starts with the effect's velY, so the two move
     * together from the first update.
     */
    private void spawnLaser() {
        this.speed = 15;
        this.sprite = new TiledImage(66, 15, 55, 1);
        this.spriteB = new TiledImage(67, 3, 25, 1);
        this.posY -= 150;
        this.velY = 30;
        Particle particle;
        (particle = new Particle(this.posX, this.posY)).vy = this.velY;
        particle.kind = 1;
        particle.frame = 0;
        particle.life = 10;
        this.particles.add(particle);
    }

    /**
     * Seeds ten kind 0 sparks around the base for type 31; update adds the column particle itself
     * at frame 6.
     */
    private void spawnRing() {
        this.speed = 15;
        this.sprite = new TiledImage(66, 15, 55, 1);
        this.spriteB = new TiledImage(67, 3, 25, 1);

        for(int idx = 0; idx < 10; ++idx) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtil.randomNonZero(20), this.posY - MathUtil.randomBelow(30) + 10)).vy = -2 - MathUtil.randomBelow(4);
            particle.kind = 0;
            particle.frame = MathUtil.randomBelow(this.spriteB.frameCount);
            particle.life = MathUtil.randomInRange(12, 20);
            this.particles.add(particle);
        }
    }

    /**
     * Type 84. Four puffs whose base vx is -2 for even indices and +2 for odd ones, since (idx %
     * 2) << 2 adds 4, before a small random nudge.
     */
    private void spawnSpray() {
        this.sprite = new TiledImage(199, 30, 16);
        this.speed = 10;

        for(int idx = 0; idx < 4; ++idx) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtil.randomNonZero(10);
            particle.y = this.posY + MathUtil.randomNonZero(5);
            particle.vx = -2 + (idx % 2 << 2) + MathUtil.randomNonZero(2);
            particle.vy = -1 + MathUtil.randomNonZero(3);
            particle.frame = MathUtil.randomBelow(2);
            particle.life = MathUtil.randomInRange(6, 10);
            this.particles.add(particle);
        }
    }

    /**
     * Type 83. Like spawnFragments, but the effect stays where it spawned, adds spriteB for the
     * flash on the target, and waits 1000 in lastFrameTime units.
     */
    private void spawnRaindrops() {
        this.baseTime = GameState.lastFrameTime;
        this.sprite = new TiledImage(179, 54, 25);
        this.spriteB = new TiledImage(121, 32, 32);
        this.waitTime = 1000;

        for(int idx = 0; idx < 3; ++idx) {
            Particle particle;
            (particle = new Particle()).y = -MathUtil.randomBelow(30);
            particle.vy = MathUtil.randomSigned(3, 8);
            particle.frame = 3 + MathUtil.randomBelow(3);
            this.particles.add(particle);
        }
    }

    /**
     * Type 76. A random number of sparks from randomInRange(25, 40) scatter with random signed
     * speeds; frame 0 draws from sprite and other frames from spriteB, and the effect ends when
     * all have reached their life.
     */
    private void spawnGlitter() {
        this.sprite = new TiledImage(51, 9, 9);
        this.spriteB = new TiledImage(52, 5, 5);
        int count = MathUtil.randomInRange(25, 40);

        for(int idx = 0; idx < count; ++idx) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtil.randomNonZero(6), this.posY + MathUtil.randomNonZero(6))).life = MathUtil.randomInRange(20, 30);
            particle.vx = MathUtil.randomSigned(1, 6);
            particle.vy = MathUtil.randomSigned(1, 6);
            particle.frame = MathUtil.randomBelow(3);
            this.particles.add(particle);
        }
    }

    /**
     * Type 108. In draw, only kind 0 uses spriteB, so kinds 1 and 2 from randomBelow(3) both use
     * sprite; the caller's variant picks a four-cell row in both grids.
     */
    private void spawnEmbers() {
        this.speed = MathUtil.randomInRange(12, 18);
        this.spriteB = new TiledImage(220, 9, 9, 4);
        this.sprite = new TiledImage(221, 5, 5, 4);
        int count = MathUtil.randomInRange(8, 12);

        for(int idx = 0; idx < count; ++idx) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtil.randomNonZero(3);
            particle.y = this.posY + MathUtil.randomNonZero(5);
            particle.frame = MathUtil.randomBelow(4);
            particle.kind = MathUtil.randomBelow(3);
            particle.vy = MathUtil.randomSigned(1, 4) - 5;
            particle.vx = MathUtil.randomBelow(6);
            if(idx % 2 == 0) {
                particle.vx = -particle.vx;
            }

            this.particles.add(particle);
        }
    }

    /**
     * Type 105. The position is fixed relative to the logical screen: 60 left of centre for
     * variant 0, 100 right of it otherwise, with posY 40. draw adds GameScreen2.instance.posX.
     */
    private void spawnAtSide() {
        if(this.variant == 0) {
            this.posX = Screen.logicalWidth / 2 - 60;
        } else {
            this.posX = Screen.logicalWidth / 2 + 100;
        }

        this.posY = 40;
        this.speed = MathUtil.randomInRange(16, 22);
        this.sprite = new TiledImage(139, 10, 10);
        int count = MathUtil.randomInRange(5, 9);

        for(int idx = 0; idx < count; ++idx) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtil.randomNonZero(5);
            particle.y = this.posY + MathUtil.randomNonZero(7);
            particle.frame = MathUtil.randomBelow(this.sprite.frameCount);
            particle.kind = MathUtil.randomBelow(2);
            particle.vy = -MathUtil.randomInRange(6, 9);
            particle.vx = MathUtil.randomInRange(1, 4);
            if(idx % 2 == 0) {
                particle.vx = -particle.vx;
            }

            this.particles.add(particle);
        }
    }

    /**
     * Type 104. Same placement as spawnAtSide, with six smoke particles that update tops up on
     * frames 3 and 6.
     */
    private void spawnAtEdge() {
        if(this.variant == 0) {
            this.posX = Screen.logicalWidth / 2 - 60;
        } else {
            this.posX = Screen.logicalWidth / 2 + 100;
        }

        this.posY = 40;
        this.sprite = new TiledImage(204, 7, 7);
        this.speed = 12;

        for(int idx = 0; idx < 6; ++idx) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtil.randomNonZero(30), this.posY + MathUtil.randomNonZero(10))).life = MathUtil.randomInRange(8, 11);
            particle.vy = -MathUtil.randomInRange(5, 7);
            this.particles.add(particle);
        }
    }

    /**
     * Type 103. speed equals the table length, so its 20 entries play once.
     */
    private void setupWaveFrames() {
        this.sprite = new TiledImage(210, 63, 75, 44, 52);
        this.frameIndices = new int[]{0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0};
        this.speed = this.frameIndices.length;
    }

    /**
     * Type 102. Variant 0 sits at the target's posX + 6 and other variants at posX - 6, 14 from
     * its mid-height; update repeats this placement every frame.
     */
    private void setupTarget() {
        this.sprite = new TiledImage(207, 14, 14);
        this.spriteB = new TiledImage(78, 22, 28);
        this.speed = 30;
        if(this.target != null) {
            if(this.variant == 0) {
                this.posX = this.target.posX + 6;
            } else {
                this.posX = this.target.posX - 6;
            }

            this.posY = this.target.posY - this.target.height / 2 + 14;
        }
    }

    /**
     * Type 101. Four particles to start with; draw adds the target's position to their
     * coordinates, and update adds bursts on frames 3 and 6.
     */
    private void spawnSmoke() {
        this.sprite = new TiledImage(204, 7, 7);
        this.speed = 12;

        for(int idx = 0; idx < 4; ++idx) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtil.randomNonZero(20), this.posY + MathUtil.randomNonZero(10))).life = MathUtil.randomInRange(8, 11);
            particle.vy = -MathUtil.randomInRange(5, 7);
            this.particles.add(particle);
        }
    }

    /**
     * Type 97. target is required; setBounds gets the offset to the target's feet with step 18.
     */
    private void setupBeamTarget() {
        this.step = 18;
        this.setBounds(this.target.posX - this.posX, this.target.posY - this.posY, null);
        this.sprite = new TiledImage( 10, 40, 47);
        this.spriteB = new TiledImage( 183, 20, 54);
    }

    /**
     * Type 96. Without a target the effect is finished at once. Otherwise the effect moves 25
     * along negative y, and setBoundsWithAnchor builds one particle from this point toward the
     * target's mid-height, with the target's jumpHeight folded into the y offset.
     */
    private void setupPillar() {
        if (this.target != null) {
            this.posY -= 25;
            this.step = 16;
            this.sprite = new TiledImage( 188, 9, 16);
            Particle enemy = new Particle();
            enemy = setBoundsWithAnchor(this.target.posX - this.posX, this.target.posY - this.target.height / 2 - (this.posY - this.target.jumpHeight), enemy, this.posX, this.posY, this.target.posX, this.target.posY - this.target.height / 2);
            this.particles.add(enemy);
        } else {
            this.finished = true;
        }
    }

    /**
     * Drops the shared colour table; cinitclone must run before another type 30 or 85 burst is
     * generated.
     */
    public static void clears() {
        SkillEffect.colorTable = null;
    }
}
