/*
 * Runs one battle visual effect. The kind comes from animFrame and the sub-kind from variant. A
 * constructor stores position, facing, owner and target, then calls initByType to set up icons,
 * lifetime, motion and any starting particles for that kind. Each call to tick adds one to age,
 * moves the effect and its particle lists, and may start follow-up effects through
 * BattleScreen.spawnEffect or LoginScreen2.addEffect; draw and drawAt render the current state. An
 * effect ends by calling onSpawn. Fields such as leftBound, frameCount, height, scale and facing
 * mean different things for different kinds, so a kind's setup, tick and draw branches must be
 * changed together.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;

/**
 * Kinds run up to 128. A kind that a switch does not list does nothing in that method; 43, 67 and
 * 94, for example, get no setup in initByType.
 */
public final class BattleEffect extends MovingObject {
  /**
   * Sub-kind of the effect. Some kinds rewrite it during setup: kind 11 replaces it with an image
   * argument, kind 123 caps it at 3, and kind 54 resets it to 0 on low graphics. Kinds 30 and 85
   * use it as the palette row.
   */
  private byte variant = 0;
  /**
   * Child items for each kind. Most kinds store Particle objects here, but kinds 7, 96 and 126
   * store Bullet and kinds 30 and 85 store Spark. tick and draw cast to the type their kind
   * expects, so one kind must never mix types in this list.
   */
  private ObjectList particles = new ObjectList();
  /**
   * Used only by kind 54. In variant 1, ring points on tile kind 0 or 2 are added here as well as
   * to particles. They last 8 ages here, against 3 in particles, and spawn kind 63 as they expire.
   */
  private ObjectList hitParticles = new ObjectList();
  /**
   * Random starting frame that kinds 13 and 23 add to age when drawing, so effects created on the
   * same tick do not animate in step. Kind 20 also draws a random value into it.
   */
  private int frameOffset = 0;
  /**
   * Second actor. Only the nine-argument constructor fills it, by looking up a kind and id; the
   * other constructors leave it null. Kinds that read it without a null check (24, 49, 69, 70, 83,
   * 97 and 127, among others) must therefore be created through that constructor.
   */
  private Actor target5;
  /**
   * Used only by kind 22. While true, the effect moves, steers and draws its head. onRemove clears
   * it, and updateSpin then waits for the trail to empty before finishing.
   */
  private boolean running = true;
  /**
   * Lookup table indexed by age. Most kinds store frame numbers in it, but kind 121 stores the
   * values it passes to setColor. Kinds that set lifetime from its length keep age within the
   * array.
   */
  private int[] frameSequence;
  /**
   * frameTime value taken at construction. Only the seven- and nine-argument constructors set it;
   * the others leave it at 0.
   */
  private long startTime2;
  /**
   * Duration, measured in PirateWarCanvas.frameTime units rather than ages. Kinds 30, 85 and 96
   * end once frameTime - startTime2 reaches it. It stays 0 when the constructor did not receive a
   * duration.
   */
  private int lifetime2;
  /**
   * Used only by kind 127: an upward offset for each age, built by initChain and subtracted from
   * posY in draw.
   */
  private int[] stepOffsets;
  /**
   * Three rows of three values for setColor, one row per paletteIndex. spawnSparks picks column 2
   * when its coin flip goes against a random column.
   */
  private static int[][] palette;
  /**
   * Four values that spawnSparks picks, one for each pair of sparks. In draw, spark i uses
   * colors[i / 2].
   */
  private int[] colors;
  /**
   * Row of palette used by spawnSparks, copied from variant by kinds 30 and 85.
   */
  private int paletteIndex = 0;
  /**
   * Shortest spark length, in the same scaled units as the spark coordinates. It is kept so the
   * restart methods can build an identical new set.
   */
  private int spreadX;
  /**
   * Longest spark length. If it is not above spreadX, spawnSparks raises it to spreadX + 1.
   */
  private int spreadY;

  static {
    // Runs once when the class loads. The palette must exist before any kind-30 or kind-85 effect
    // builds sparks, because spawnSparks indexes it without a null check.
    Static.regClass(47);
    cinitclone();
  }

  /**
   * Rebuilds the palette. clears sets it to null, so this must run again before sparks are built
   * after a clear.
   */
  public static void cinitclone() {
    palette = new int[][] { { -466912, -479160, -1 }, { -9732096, -4133256, -1 }, { -14369793, -4790017, -1 } };
  }

  /**
   * The only constructor that takes a duration. It stores duration in lifetime2 and the current
   * frameTime in startTime2, which is the timer that kinds 30, 85 and 96 end on. lifetime itself
   * is counted in ages and is set by initByType.
   */
  public BattleEffect(short frame, byte variant, int x, int y, int duration, byte facing, Actor target) {
    this.age = 0;
    this.animFrame = frame;
    this.variant = variant;
    this.posX = x;
    this.posY = y;
    this.direction = facing;
    this.lifetime2 = duration;
    this.startTime2 = PirateWarCanvas.frameTime;
    this.secondTarget = target;
    // facing divides age in most draw branches. With 1, the frame advances every age; with 2, it
    // advances every second age, so age 5 shows frame 5 / 2 = 2. initByType may change it.
    this.facing = 1;
    this.initByType();
  }

  /**
   * Takes no destination, so leftBound and frameCount keep whatever values they already have.
   * Kinds that fly to a point need the eight- or nine-argument form.
   */
  public BattleEffect(short frame, byte variant, int x, int y, byte facing, Actor target) {
    this.age = 0;
    this.animFrame = frame;
    this.variant = variant;
    this.posX = x;
    this.posY = y;
    this.direction = facing;
    this.secondTarget = target;
    this.facing = 1;
    this.initByType();
  }

  /**
   * targetX and targetY are stored in leftBound and frameCount, which serve as the destination
   * point for moving kinds. dx and dy in initByType are measured from posX, posY to this point.
   */
  public BattleEffect(short frame, byte variant, int x, int y, int targetX, int targetY, byte facing, Actor target) {
    this.age = 0;
    this.animFrame = frame;
    this.variant = variant;
    this.posX = x;
    this.posY = y;
    this.leftBound = targetX;
    this.frameCount = targetY;
    this.direction = facing;
    this.secondTarget = target;
    this.facing = 1;
    this.initByType();
  }

  /**
   * Looks up the second actor by targetKind and targetId. If no actor is found, the effect
   * finishes at once and initByType never runs. Otherwise the actor's position becomes the
   * destination, and delayFrames becomes the frameTime duration checked by kinds 30, 85 and 96.
   */
  public BattleEffect(short frame, byte kind, int x, int y, short targetKind, byte targetId, byte facing, Actor target,
      int delayFrames) {
    this.age = 0;
    this.animFrame = frame;
    this.variant = kind;
    this.posX = x;
    this.posY = y;
    this.direction = facing;
    this.secondTarget = target;
    this.target5 = Actor.findByKind((int) targetKind, targetId);
    if (this.target5 == null) {
      this.onSpawn();
    } else {
      this.lifetime2 = delayFrames;
      this.startTime2 = PirateWarCanvas.frameTime;
      this.leftBound = this.target5.x;
      this.frameCount = this.target5.y;
      // updateFacing is called after leftBound and frameCount have been copied from the found
      // actor.
      this.updateFacing();
      this.facing = 1;
      this.initByType();
    }
  }

  /**
   * Sets up each kind from animFrame and variant. No code follows the switch, so return and break
   * have the same effect here. dx and dy are the offset from posX, posY to leftBound, frameCount
   * on entry; kinds that move the destination first recompute them.
   */
  private void initByType() {
    int dx = this.leftBound - this.posX;
    int dy = this.frameCount - this.posY;
    switch (this.animFrame) {
    case 0:
      this.facing = 2;
      this.lifetime = 6;
      this.icon = new FrameImage(3, 30, 50);
      return;
    case 1:
      this.facing = 1;
      this.lifetime = 4;
      this.icon = new FrameImage(6, 38, 38);
      return;
    case 2:
      this.icon = new FrameImage(195, 40, 27, 40, 27);
      this.iconAlt = new FrameImage(32, 45, 45, 34, 34);
      this.lifetime = 5;
      return;
    case 3:
      this.icon = new FrameImage(18, 20, 21);
      this.facing = 1;
      this.lifetime = 4;
      return;
    case 4:
      // Variants above 0 swap the image and start a kind-47 effect one variant lower at the same
      // point. Variant 2 therefore gives kind 47 variant 1, which throws four particles instead of
      // two.
      this.icon = new FrameImage(19, 50, 54, 35, 38);
      if (this.variant > 0) {
        this.icon = new FrameImage(107, 50, 54, 38, 41);
        BattleScreen.spawnEffect((short) 47, (byte) (this.variant - 1), this.posX, this.posY, this.direction,
            this.secondTarget);
      }

      this.facing = 1;
      this.lifetime = 5;
      return;
    case 5:
      this.icon = new FrameImage(21, 20, 21);
      this.facing = 1;
      this.lifetime = 4;
      return;
    case 6:
      // scale is gravity in hundredths of a pixel here: tick adds it to velY every age.
      this.scale = 100;
      this.icon = new FrameImage(298, 24, 24, 6);
      // Variants 1 and 2 add an iconAlt, which draw shows at a random frame on every call; variant
      // 2 also changes the main image.
      if (this.variant == 1 || this.variant == 2) {
        if (this.variant == 2) {
          this.icon = new FrameImage(299, 26, 26, 2);
        }

        this.iconAlt = new FrameImage(27, 24, 24);
      }

      // maxHits selects the grid row that draw shows, copied from the owner's stage. Without an
      // owner it keeps its existing value.
      if (this.secondTarget != null) {
        this.maxHits = this.secondTarget.stage;
      }

      this.facing = 1;
      this.lifetime = MathUtil.randomRange(12, 20);
      // The position switches to hundredths of a pixel so that integer velocities give smooth
      // arcs; draw divides by 100. For example, a launch velY of -800 rises for 8 ages, because
      // 100 is added each age until it reaches 0.
      this.posX *= 100;
      this.posY *= 100;
      this.randomizeVelocity();
      return;
    case 7:
      // Needs an owner. The owner becomes target and its vertical middle is read below. tick then
      // fires bullets sideways from this point at set ages.
      this.target = this.secondTarget;
      this.icon = new FrameImage(12, 15, 15);
      this.scale = 24;
      this.lifetime = 20;
      this.posY -= 6;
      if (this.direction == 0) {
        this.posX -= 20;
      } else {
        this.posX += 20;
      }

      this.posY = this.target.y - this.target.height / 2;
      return;
    case 8:
      this.icon = new FrameImage(30, 38, 38);
      this.facing = 2;
      this.lifetime = 6;
      return;
    case 9:
      this.icon = new FrameImage(34, 62, 64, 45, 46);
      this.facing = 2;
      this.lifetime = 6;
      return;
    case 10:
      this.icon = new FrameImage(15 + MathUtil.nextIntBelow(3), 55, 55, 40, 40);
      this.facing = 2;
      this.lifetime = 6;
      return;
    case 11: {
      // variant is reused as the first FrameImage argument: 14 + 0 or 14 + 2, so 14 or 16. At age
      // 2, tick adds a second particle that uses variant + 1, which is 15 or 17. Only 14 uses the
      // three-argument FrameImage form.
      this.variant = (byte) (14 + (MathUtil.nextIntBelow(2) << 1));
      Particle particle = new Particle();
      particle.x = this.posX;
      particle.y = this.posY;
      particle.life = 6;
      if (this.variant == 14) {
        particle.sprite = new FrameImage(this.variant, 55, 55);
      } else {
        particle.sprite = new FrameImage(this.variant, 55, 55, 40, 40);
      }

      this.particles.add(particle);
      this.facing = 2;
      this.lifetime = 6;
      // Also starts a kind-93 burst at the same point.
      BattleScreen.spawnEffect((short) 93, 0, this.posX, this.posY, this.direction, this.secondTarget);
      return;
    }
    case 12:
      this.icon = new FrameImage(36, 28, 28);
      if (this.variant == 1) {
        this.icon = new FrameImage(106, 28, 28);
        BattleScreen.spawnEffect((short) 36, 0, this.posX, this.posY, this.direction, this.secondTarget);
      }

      this.facing = 2;
      this.lifetime = 6;
      return;
    case 13:
      // Aims at the middle of the target's height rather than its feet. dx and dy are recomputed
      // because the destination has changed since the top of the method.
      if (this.target5 != null) {
        this.leftBound = this.target5.x;
        this.frameCount = this.target5.y - this.target5.height / 2;
      }

      dx = this.leftBound - this.posX;
      dy = this.frameCount - this.posY;
      // Variant 3 uses its own head image together with both the trail and the overlay. Variants 1
      // and 2 add the trail, and variant 2 also adds the overlay.
      if (this.variant == 3) {
        this.iconAlt = new FrameImage(69, 14, 48);
        this.overlay = new FrameImage(27, 24, 32);
        this.icon = new FrameImage(275, 35, 25);
      } else {
        if (this.variant == 1 || this.variant == 2) {
          this.iconAlt = new FrameImage(69, 14, 48);
          if (this.variant == 2) {
            this.overlay = new FrameImage(27, 24, 32);
          }
        }

        this.icon = new FrameImage(44, 25, 15);
      }

      this.facing = 1;
      this.scale = 12;
      // fitToSize receives the offset to the destination, with scale set to 12 just before. tick
      // then adds velX and velY each age until age reaches lifetime.
      this.fitToSize(dx, dy, null);
      this.frameOffset = MathUtil.nextIntBelow(this.icon.frameCount);
      return;
    case 14:
      this.icon = new FrameImage(42, 53, 48);
      this.velY = 4;
      this.lifetime = 4;
      this.facing = 2;
      return;
    case 15:
      this.target = this.secondTarget;
      this.lifetime = 15;
      return;
    case 16:
      this.lifetime = 3;
      // A negative variant only selects the other image. draw uses abs(variant) as the column, so
      // -1 and 1 show the same column.
      if (this.variant < 0) {
        this.icon = new FrameImage(301, 80, 32, 3);
      } else {
        this.icon = new FrameImage(300, 80, 25, 3);
      }

      if (this.secondTarget != null) {
        this.maxHits = this.secondTarget.stage;
      }

      this.facing = 2;
      // Slides 4 px per age to the left, or to the right when direction is 2, for 3 ages.
      this.velX = -4;
      if (this.direction == 2) {
        this.velX = 4;
      }
      break;
    case 17:
      this.icon = new FrameImage(39, 53, 28);
      // variant is the hold time. draw rises through frames 0 to 2, holds 2 until age reaches
      // lifetime, then steps back down, and tick ends the effect at lifetime + 6. Kind 88 creates
      // this kind with a variant drawn from randomRange(20, 30).
      this.lifetime = this.variant;
      this.pauseTicks = -1;
      return;
    case 18:
      this.icon = new FrameImage(33, 62, 42, 40, 27);
      this.lifetime = 10;
      this.facing = 2;
      this.velY = -2;
      return;
    case 19:
      if (this.variant == 0) {
        this.icon = new FrameImage(14, 55, 55);
        this.iconAlt = new FrameImage(15, 55, 55, 40, 40);
      } else if (this.variant == 1) {
        this.icon = new FrameImage(16, 55, 55, 40, 40);
        this.iconAlt = new FrameImage(17, 55, 55, 40, 40);
      }

      this.lifetime = 8;
      this.facing = 2;
      return;
    case 20:
      this.icon = new FrameImage(49, 70, 70, 50, 50);
      this.facing = 2;
      this.lifetime = 6;
      this.frameOffset = MathUtil.nextIntBelow(8);
      return;
    case 21: {
      BattleEffect self = this;
      // On low graphics the effect finishes without building any particles; break leaves the
      // method.
      if (PirateWarCanvas.lowGraphic) {
        self.onSpawn();
        break;
      }

      self.facing = 2;
      self.icon = new FrameImage(48, 12, 11);
      self.iconAlt = new FrameImage(30, 38, 38);
      self.lifetime = MathUtil.randomRange(12, 16);
      // Throws randomRange(3, 7) chips upward at randomRange(6, 9) px per age. Even-numbered chips
      // have their sideways speed negated, so the chips split in both directions. tick adds 1 to
      // each chip's velY per age as gravity.
      int count = MathUtil.randomRange(3, 7);

      for (int i = 0; i < count; ++i) {
        Particle particle = new Particle();
        particle.x = self.posX + MathUtil.nextNonZero(5);
        particle.y = self.posY + MathUtil.nextNonZero(7);
        particle.frame = MathUtil.nextIntBelow(self.icon.frameCount);
        particle.mode = MathUtil.nextIntBelow(2);
        particle.velY = -MathUtil.randomRange(6, 9);
        particle.velX = MathUtil.randomRange(1, 4);
        if (i % 2 == 0) {
          particle.velX = -particle.velX;
        }

        self.particles.add(particle);
      }

      return;
    }
    case 22: {
      MovingObject self = this;
      switch (this.variant) {
      case 0:
        self.icon = new FrameImage(51, 9, 9);
        self.iconAlt = new FrameImage(52, 5, 5);
        break;
      case 1:
        self.icon = new FrameImage(53, 9, 9);
        self.iconAlt = new FrameImage(54, 5, 5);
        break;
      default:
        break;
      }

      // Thrown sideways by randomRange(2, 7) px per age, negated when direction is 0, and upward
      // by randomRange(6, 10). updateSpin stops this motion at age 5 and starts steering at age
      // 10.
      self.velX = MathUtil.randomRange(2, 7);
      if (self.direction == 0) {
        self.velX = -self.velX;
      }

      self.velY = -MathUtil.randomRange(6, 10);
      self.lifetime = 30;
      return;
    }
    case 23: {
      this.scale = 14;
      MovingObject self = this;
      this.overlay = new FrameImage(50, 48, 48, 32, 32);
      self.facing = 2;
      self.icon = new FrameImage(0, 14, 14);
      self.iconAlt = new FrameImage(52, 5, 5);
      // innerHeight and margin keep the start point. draw shows the overlay there for the first 6
      // ages while the icon moves on towards the destination.
      self.innerHeight = self.posX;
      self.margin = self.posY;
      this.fitToSize(dx, dy, null);
      return;
    }
    case 24: {
      BattleEffect self = this;
      // Needs target5, because x is pinned to it at once. Variant 0 sits at the middle of its
      // height and variant 1 sits 8 px above its head. tick keeps following the actor.
      this.posX = self.target5.x;
      if (self.variant == 0) {
        self.icon = new FrameImage(55, 32, 30);
        self.lifetime = 6;
        self.facing = 1;
        self.posY = self.target5.y - self.target5.height / 2;
        break;
      }

      if (self.variant == 1) {
        self.icon = new FrameImage(56, 28, 15);
        self.lifetime = 8;
        self.facing = 2;
        self.posY = self.target5.y - self.target5.height - 8;
      }

      return;
    }
    case 25:
      if (this.variant == 4) {
        this.icon = new FrameImage(281, 29, 50);
      } else {
        this.icon = new FrameImage(68, 28, 44);
        // Variants 1 to 3 add a flash image that draw shows for the first 4 ages. Variants 2 and 3
        // also add an overlay; draw uses that overlay only for variant 2.
        if (this.variant == 1 || this.variant == 2 || this.variant == 3) {
          this.iconAlt = new FrameImage(69, 14, 48);
          if (this.variant == 2 || this.variant == 3) {
            this.overlay = new FrameImage(27, 24, 32);
          }
        }
      }

      // innerHeight holds the x of the flash: 5 px left of the effect, or 5 px right when
      // direction is 0.
      this.innerHeight = this.posX - 5;
      if (this.direction == 0) {
        this.innerHeight = this.posX + 5;
      }

      this.facing = 2;
      this.lifetime = 6;
      if (this.variant == 3) {
        this.lifetime = 4;
      }
      break;
    case 26: {
      if (this.variant == 2) {
        this.icon = new FrameImage(278, 70, 70);
      } else {
        this.icon = new FrameImage(70, 52, 60, 36, 41);
      }

      this.facing = 1;
      this.lifetime = 6;
      // Table of frames by age. draw also shows the previous entry mirrored, so a lifetime of 6
      // leaves one age after the five entries for that trailing copy. Variant 1 uses the
      // three-entry table with lifetime 4 for the same reason.
      int[] sequence = new int[] { 0, 1, 2, 0, 3 };
      this.frameSequence = sequence;
      if (this.variant == 1) {
        this.lifetime = 4;
        sequence = new int[] { 0, 2, 0 };
        this.frameSequence = sequence;
      }
      break;
    }
    case 27: {
      // Aims at the target's feet, unlike kind 13. dx and dy are recomputed after the destination
      // moves.
      if (this.target5 != null) {
        this.leftBound = this.target5.x;
        this.frameCount = this.target5.y;
      }

      dx = this.leftBound - this.posX;
      dy = this.frameCount - this.posY;
      this.icon = new FrameImage(72, 32, 60);
      this.iconAlt = new FrameImage(27, 24, 32);
      this.facing = 2;
      this.scale = 12;
      this.fitToSize(dx, dy, null);
      return;
    }
    case 28:
      this.facing = 1;
      this.icon = new FrameImage(9, 63, 21);
      this.lifetime = 24;
      this.velY = -3;
      // Starts centred on target when one exists. tick re-pins the effect to target5 instead,
      // while that actor's state is not 4.
      if (this.target != null) {
        this.posX = this.target.x;
        this.posY = this.target.y - this.target.height / 2;
      }

      // Starts one kind-50 effect now. tick adds more at ages 3, 9 and 15.
      BattleScreen.spawnEffect((short) 50, 0, this.posX, this.posY, this.direction, this.secondTarget);
      return;
    case 29:
      this.innerHeight = this.posX;
      this.margin = this.posY;
      this.lifetime = 20;
      this.icon = new FrameImage(74, 60, 74);
      this.iconAlt = new FrameImage(75, 82, 25);
      this.overlay = new FrameImage(18, 20, 21);
      return;
    case 30:
      // variant indexes the three palette rows, so it must be 0, 1 or 2. The centre is stored in
      // thousandths in innerHeight and margin because spark coordinates use that scale and draw
      // divides them by 1000. scale is the base spark speed, and spreadX and spreadY the length
      // range, kept so updateRestart can build a fresh set.
      this.paletteIndex = this.variant;
      this.innerHeight = this.posX * 1000;
      this.margin = this.posY * 1000;
      this.lifetime = MathUtil.randomRange(4, 6);
      this.scale = 5;
      this.spreadX = 10;
      this.spreadY = 20;
      // colorRange 0 leaves every Spark's colorIndex unset. The kind-30 draw colours sparks only
      // from colors.
      this.spawnSparks(this.scale, this.spreadX, this.spreadY, 0);
      return;
    case 31:
      this.spawnStars();
      return;
    case 32:
      this.spawnWave();
      return;
    case 33:
      this.lifetime = 8;
      this.target = this.secondTarget;
      return;
    case 34:
      this.icon = new FrameImage(104, 30, 30);
      this.facing = 2;
      this.lifetime = 6;
      return;
    case 35:
      this.icon = new FrameImage(89, 28, 44);
      this.facing = 2;
      this.lifetime = 6;
      return;
    case 36:
      this.icon = new FrameImage(78, 22, 28);
      // Drifts sideways by a random amount from nextNonZero(2) while rising 3 px per age. tick
      // keeps moving it through age lifetime and ends it one age later.
      this.velX = MathUtil.nextNonZero(2);
      this.velY = -3;
      this.lifetime = MathUtil.randomRange(7, 12);
      return;
    case 37:
      this.innerHeight = this.posX;
      this.margin = this.posY;
      this.lifetime = 20;
      this.icon = new FrameImage(69, 14, 48);
      // Variant 1 uses a multi-frame trail image and adds an overlay. draw shows overlay on the
      // kind's particles, which this kind never adds in setup.
      if (this.variant == 1) {
        this.iconAlt = new FrameImage(103, 35, 19, 35, 19);
        this.overlay = new FrameImage(18, 20, 21);
        return;
      }

      this.iconAlt = new FrameImage(102, 35, 19);
      return;
    case 38:
      this.lifetime = 5;
      if (this.variant == 1) {
        this.icon = new FrameImage(104, 30, 30);
      } else if (this.variant == 2) {
        this.icon = new FrameImage(243, 36, 36);
      } else {
        this.icon = new FrameImage(82, 30, 30);
      }

      return;
    case 39:
      this.lifetime = 8;
      // Floats 20 px above the target's head. tick keeps it there and, once age passes lifetime,
      // hands over to kind 40.
      if (this.target5 != null) {
        this.posX = this.target5.x;
        this.posY = this.target5.y - this.target5.height - 20;
      }

      this.icon = new FrameImage(95, 32, 27);
      return;
    case 40:
      this.lifetime = 6;
      if (this.target5 != null) {
        this.posX = this.target5.x;
        this.posY = this.target5.y - this.target5.height - 20;
      }

      this.icon = new FrameImage(95, 32, 27);
      this.iconAlt = new FrameImage(97, 56, 31);
      this.overlay = new FrameImage(96, 28, 79);
      // Variant 1 adds a second falling copy. draw places the shadow and overlay 12 px to each
      // side.
      if (this.variant == 1) {
        this.shadow = new FrameImage(96, 28, 79);
      }
      break;
    case 41:
      this.lifetime = 4;
      this.icon = new FrameImage(93, 64, 48, 41, 31);
      return;
    case 42:
      this.lifetime = 4;
      this.icon = new FrameImage(98, 78, 70, 56, 50);
      return;
    case 44:
      this.lifetime = 9;
      this.target = this.secondTarget;
      return;
    case 45:
      this.pauseTicks = -1;
      this.icon = new FrameImage(168, 112, 69, 89, 55);
      this.lifetime = 8;
      this.facing = 2;
      return;
    case 46: {
      MovingObject self = this;
      this.lifetime = 8;
      self.icon = new FrameImage(24, 15, 240);
      self.iconAlt = new FrameImage(26, 40, 20);
      BattleScreen.spawnEffect((short) 59, 0, self.posX, self.posY, self.direction, self.secondTarget);
      return;
    }
    case 47: {
      BattleEffect self = this;
      this.icon = new FrameImage(78, 22, 28);
      // The particles come in mirrored pairs: the first pair goes up and down with opposite drift,
      // and variant 1 adds the other two diagonals with a longer life. tick finishes the effect
      // once every particle has used up its life, so lifetime is never checked for this kind.
      int drift = MathUtil.randomSigned(1, 4);
      Particle first = new Particle(self.posX, self.posY);
      first.velX = drift;
      first.velY = -3;
      first.life = MathUtil.randomRange(7, 12);
      self.particles.add(first);
      Particle second = new Particle(self.posX, self.posY);
      second.velX = -drift;
      second.velY = 3;
      second.life = MathUtil.randomRange(7, 12);
      self.particles.add(second);
      if (self.variant == 1) {
        Particle third = new Particle(self.posX, self.posY);
        third.velX = -drift;
        third.velY = -3;
        third.life = MathUtil.randomRange(10, 14);
        self.particles.add(third);
        Particle fourth = new Particle(self.posX, self.posY);
        fourth.velX = drift;
        fourth.velY = 3;
        fourth.life = MathUtil.randomRange(10, 14);
        self.particles.add(fourth);
      }

      return;
    }
    case 48: {
      BattleEffect self = this;
      if (this.variant == 1) {
        self.icon = new FrameImage(107, 50, 54, 38, 41);
      } else {
        self.icon = new FrameImage(108, 38, 38, 32, 32);
      }

      self.iconAlt = new FrameImage(110, 5, 5);
      self.overlay = new FrameImage(109, 9, 9);
      self.lifetime = 30;
      self.facing = 2;

      // Thirty sparks. draw uses iconAlt for particles with frame 0 or 1 and overlay for the rest.
      // When height is not 1, frame comes from nextIntBelow(2 + variant), so variant 0 never
      // reaches overlay.
      for (int i = 0; i < 30; ++i) {
        Particle particle = new Particle(self.posX + MathUtil.nextNonZero(3), self.posY + MathUtil.nextNonZero(3));
        particle.velX = MathUtil.nextNonZero(5);
        particle.velY = -5 + MathUtil.nextNonZero(5);
        // A random starting age so the sparks do not animate in step.
        particle.age = MathUtil.nextIntBelow(4);
        if (self.height == 1) {
          particle.frame = MathUtil.nextIntBelow(self.iconAlt.frameCount);
        } else {
          particle.frame = MathUtil.nextIntBelow(2 + self.variant);
        }

        self.particles.add(particle);
      }

      return;
    }
    case 49: {
      MovingObject self = this;
      this.icon = new FrameImage(112, 20, 14);
      self.scale = 12;
      // height is reused as the part to draw. lookupCurve chooses it from the angle towards the
      // destination.
      int offsetX = self.leftBound - self.posX;
      int offsetY = self.frameCount - self.posY;
      self.fitToSize(offsetX, offsetY, null);
      self.height = self.lookupCurve(MathUtil.atan2(offsetX, offsetY));
      return;
    }
    case 50:
      this.spawnOrbs();
      return;
    case 51:
      this.target = this.secondTarget;
      this.lifetime = 16;
      // Starts 20 px to the side given by direction, level with the middle of the owner's height.
      // It needs a non-null owner.
      if (this.direction == 0) {
        this.posX -= 20;
      } else {
        this.posX += 20;
      }

      this.posY = this.target.y - this.target.height / 2;
      this.iconAlt = new FrameImage(23, 24, 24);
      this.icon = new FrameImage(27, 24, 24);
      return;
    case 52:
      this.icon = new FrameImage(118, 62, 64, 47, 48);
      this.lifetime = 8;
      this.facing = 2;
      BattleScreen.spawnEffect((short) 63, 0, this.posX, this.posY, this.direction, this.secondTarget);
      return;
    case 53:
      this.icon = new FrameImage(121, 32, 32);
      this.lifetime = 12;
      this.facing = 2;
      return;
    case 54:
      this.spawnSmoke();
      return;
    case 55:
      this.icon = new FrameImage(100, 15, 20);
      this.lifetime = 10;
      this.facing = 2;
      if (this.target5 != null) {
        this.posX = this.target5.x;
        this.posY = this.target5.y;
        return;
      }
      break;
    case 56:
      this.icon = new FrameImage(8, 40, 47, 40, 47);
      this.lifetime = 4;
      // Freezes the target unless its state is 4. tick moves it at age 3 and releases it on
      // expiry. With no target, or a target in state 4, the break leaves the method without
      // freezing anything.
      if (this.target5 != null && this.target5.state != 4) {
        this.target5.frozen = true;
        return;
      }
      break;
    case 57:
      this.icon = new FrameImage(107, 50, 54, 38, 41);
      this.lifetime = 10;
      this.facing = 2;
      return;
    case 58:
      this.icon = new FrameImage(138, 62, 64, 47, 48);
      this.lifetime = 8;
      this.facing = 2;
      BattleScreen.spawnEffect((short) 63, 0, this.posX, this.posY, this.direction, this.secondTarget);
      return;
    case 59:
      this.spawnDebris();
      return;
    case 60:
      this.spawnScatter();
      return;
    case 61:
      this.facing = 1;
      this.lifetime = 4;
      this.icon = new FrameImage(143, 38, 38);
      return;
    case 62:
      this.pauseTicks = -1;
      // Level 2 of TileMap uses a different piece image; the rest of the setup is the same.
      if (TileMap.currentLevel == 2) {
        this.icon = new FrameImage(154, 25, 21);
      } else {
        this.icon = new FrameImage(151, 20, 15);
      }

      // Lifetime grows with horizontal distance and is forced odd. tick adds pieces only on odd
      // ages up to lifetime - 20, and the closing piece (frame 2) needs that age to be odd.
      // Example: an offset of 95 gives 9 + 20 = 29, so pieces appear at ages 1, 3, 5, 7 and 9, and
      // age 9 gets frame 2. With a lifetime of 30, age 10 would never be reached on an odd tick.
      this.lifetime = MathUtil.abs(this.leftBound - this.posX) / 10 + 20;
      if (this.lifetime % 2 == 0) {
        ++this.lifetime;
      }

      // Travels 10 px per age towards leftBound.
      this.velX = 10;
      if (this.leftBound < this.posX) {
        this.velX = -10;
      }
      break;
    case 63:
      this.pauseTicks = -1;
      // Variants 0 to 2 pick a random row of three cells. Higher variants name the row directly,
      // as kind 113 does with variant 3.
      if (this.variant <= 2) {
        this.height = MathUtil.nextIntBelow(3);
      } else {
        this.height = this.variant;
      }

      this.icon = new FrameImage(245, 25, 21, 3);
      this.lifetime = MathUtil.randomRange(30, 50);
      return;
    case 64:
      if (this.variant == 1) {
        this.icon = new FrameImage(279, 70, 70);
      } else {
        this.icon = new FrameImage(169, 52, 60, 40, 46);
      }

      this.facing = 1;
      this.lifetime = 4;
      return;
    case 65:
      this.icon = new FrameImage(171, 153, 84, 100, 54);
      this.facing = 2;
      this.lifetime = 8;
      this.pauseTicks = -1;
      return;
    case 66:
      this.pauseTicks = -1;
      this.icon = new FrameImage(226, 13, 11, 3);
      this.lifetime = MathUtil.randomRange(15, 20);
      return;
    case 68:
      this.icon = new FrameImage(177, 48, 56, 40, 47);
      this.lifetime = 8;
      this.facing = 2;
      BattleScreen.spawnEffect((short) 59, 0, this.posX, this.posY - 10, this.direction, this.secondTarget);
      return;
    case 69:
      // Runs on a frameTime timer rather than on age: tick ends it once frameTime - startTime
      // reaches shortTag. spawnBurst moves the effect onto target5.
      this.startTime = PirateWarCanvas.frameTime;
      this.spawnBurst(2);
      this.shortTag = 3000;
      return;
    case 70:
      // Unlike kind 69, this kind ends by age. At age 30, tick moves target5 to the spawn point
      // that spawnBurst saved in leftBound and frameCount.
      this.lifetime = 40;
      this.spawnBurst(5);
      return;
    case 71:
      this.icon = new FrameImage(190, 30, 30);
      this.lifetime = 6;
      this.facing = 2;
      return;
    case 72:
      this.lifetime = 3;
      this.icon = new FrameImage(191, 60, 17);
      this.facing = 2;
      this.velX = -3;
      if (this.direction == 2) {
        this.velX = 3;
      }
      break;
    case 73:
      this.scale = 2;
      // Lifetime is the number of ages one end takes to slide the horizontal offset at scale px
      // per age. For example, an offset of 40 gives 40 / 2 + 1 = 21.
      this.lifetime = MathUtil.abs(this.leftBound - this.posX) / this.scale + 1;
      return;
    case 74:
      this.scale = 2;
      this.lifetime = MathUtil.abs(this.leftBound - this.posX) / this.scale + 1;
      this.pauseTicks = -1;
      return;
    case 75: {
      this.scale = 5;
      this.icon = new FrameImage(192, 25, 25);
      this.iconAlt = new FrameImage(51, 9, 9);
      this.overlay = new FrameImage(52, 5, 5);
      this.fitToSize(this.leftBound - this.posX, this.frameCount - this.posY, null);
      return;
    }
    case 76:
      this.spawnSpeck();
      return;
    case 77:
      this.facing = 2;
      this.icon = new FrameImage(85, 34, 34, 28, 28);
      this.lifetime = 12;
      return;
    case 78: {
      this.scale = 8;
      this.icon = new FrameImage(192, 25, 25);
      this.iconAlt = new FrameImage(51, 9, 9);
      this.overlay = new FrameImage(52, 5, 5);
      this.fitToSize(this.leftBound - this.posX, this.frameCount - this.posY, null);
      return;
    }
    case 79:
      // The image is loaded once and cached in GameHud.sprite15, so every later effect of this
      // kind shares it.
      if (GameHud.sprite15 == null) {
        GameHud.sprite15 = new FrameImage(SpriteImage.loadFromResource("/interface/levelup.png"), 115, 35);
      }

      this.icon = GameHud.sprite15;
      this.velY = -3;
      // Odd variants rise 2 px per age instead of 3. variant is also the frame draw shows, through
      // height.
      if (this.variant % 2 == 1) {
        this.velY = -2;
      }

      this.lifetime = 18;
      this.height = this.variant;
      return;
    case 80:
      this.icon = new FrameImage(11, 40, 50);
      this.lifetime = 4;
      this.facing = 2;
      return;
    case 81:
      this.icon = new FrameImage(106, 28, 28);
      this.lifetime = 6;
      this.facing = 2;
      return;
    case 82:
      this.icon = new FrameImage(198, 40, 40);
      this.iconAlt = new FrameImage(85, 34, 34, 28, 28);
      this.lifetime = 6;
      this.facing = 2;
      return;
    case 83:
      this.spawnRipple();
      return;
    case 84:
      this.spawnSpray();
      return;
    case 85:
      this.paletteIndex = this.variant;
      this.innerHeight = this.posX * 1000;
      this.margin = this.posY * 1000;
      this.lifetime = MathUtil.randomRange(4, 6);
      this.scale = 5;
      this.spreadX = 10;
      this.spreadY = 20;
      this.spawnSparks(this.scale, this.spreadX, this.spreadY, 10);
      this.icon = new FrameImage(51, 9, 9);
      this.iconAlt = new FrameImage(52, 5, 5);
      return;
    case 86:
      this.facing = 2;
      this.lifetime = 6;
      this.icon = new FrameImage(84, 64, 40);
      return;
    case 87:
      this.scale = 100;
      this.icon = new FrameImage(80, 30, 15);
      this.facing = 2;
      this.lifetime = MathUtil.randomRange(6, 12);
      this.posX *= 100;
      this.posY *= 100;
      this.randomizeVelocity();
      return;
    case 88: {
      this.icon = new FrameImage(46, 70, 100, 49, 70);
      // Twenty-one entries, with lifetime set to their count. Frame 4 first appears at index 16;
      // from then tick makes the effect fall.
      int[] sequence = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4 };
      this.frameSequence = sequence;
      this.lifetime = this.frameSequence.length;
      // Starts a kind-17 effect whose variant, from randomRange(20, 30), becomes that effect's
      // hold time.
      BattleScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), this.posX, this.posY, this.direction,
          this.secondTarget);
      return;
    }
    case 89:
      this.icon = new FrameImage(34, 62, 64, 45, 46);
      this.lifetime = 6;
      this.facing = 2;
      return;
    case 90:
      if (this.variant == 1) {
        this.icon = new FrameImage(195, 40, 27, 40, 27);
      } else {
        this.icon = new FrameImage(26, 40, 20);
      }

      this.facing = 2;
      this.lifetime = 4;
      return;
    case 91: {
      this.lifetime = 4;
      int[] sequence = new int[] { 4, 3, 2, 0 };
      this.frameSequence = sequence;
      this.icon = new FrameImage(121, 32, 32);
      return;
    }
    case 92:
      this.lifetime = 4;
      this.frameSequence = new int[] { 4, 4, 5, 5 };
      this.icon = new FrameImage(85, 34, 34, 28, 28);
      return;
    case 93:
      this.spawnDust();
      return;
    case 95: {
      // Positions are relative to the point that drawAt adds. baseY keeps each particle's start so
      // tick can wrap it back down after it rises 60 px.
      int count = MathUtil.randomRange(5, 8);

      for (int i = 0; i < count; ++i) {
        Particle particle = new Particle(MathUtil.nextNonZero(20), MathUtil.nextIntBelow(10));
        particle.baseY = particle.y;
        particle.velY = -MathUtil.randomRange(2, 4);
        this.particles.add(particle);
      }

      return;
    }
    case 96:
      this.spawnFlare();
      return;
    case 97:
      this.initLink();
      return;
    case 98:
      this.icon = new FrameImage(92, 64, 126, 45, 89, 1);
      this.iconAlt = new FrameImage(99, 32, 32);
      this.lifetime = 16;
      return;
    case 99:
      this.icon = new FrameImage(201, 64, 50, 45, 35);
      this.iconAlt = new FrameImage(202, 40, 92, 30, 69, 1);
      this.overlay = new FrameImage(99, 32, 32);
      this.lifetime = 12;
      return;
    case 100:
      this.icon = new FrameImage(144, 37, 55);
      this.facing = 3;
      this.lifetime = 6;
      return;
    case 101:
      this.initCharge();
      return;
    case 102:
      this.initStrike();
      return;
    case 103:
      this.initBeam();
      return;
    case 104:
      this.spawnWaveBeam();
      return;
    case 105:
      this.spawnRain();
      return;
    case 106:
      this.lifetime = 10;
      this.icon = new FrameImage(101, 40, 47);
      return;
    case 107:
      this.spawnDebris();
      return;
    case 108:
      // On low graphics the effect is marked finished but still builds its particles.
      if (PirateWarCanvas.lowGraphic) {
        this.finished = true;
      }

      this.spawnBubbles();
      return;
    case 109:
      if (PirateWarCanvas.lowGraphic) {
        this.finished = true;
      }

      this.icon = new FrameImage(223, 19, 15);
      this.facing = 2;
      // Lifetime is exactly one pass through the icon at two ages per frame. The position is
      // shifted up by one frame height, and left by one frame width when direction is 2.
      this.lifetime = this.icon.frameCount * this.facing;
      this.posY -= this.icon.frameHeight;
      if (this.direction == 2) {
        this.posX -= this.icon.frameWidth;
      }
      break;
    case 110:
    case 115:
      if (PirateWarCanvas.lowGraphic) {
        this.finished = true;
      }

      this.spawnDebris();
      return;
    case 111:
      this.lifetime = 60;
      this.icon = new FrameImage(238, 30, 73);
      this.iconAlt = new FrameImage(67, 3, 25, 1);
      this.overlay = new FrameImage(239, 38, 22, 38, 22);

      // Three rising particles are placed now, relative to the effect's position. tick adds three
      // more on every odd age while it follows target5.
      for (int i = 0; i < 3; ++i) {
        Particle particle = new Particle(MathUtil.nextNonZero(20), -5 + MathUtil.nextIntBelow(10));
        particle.velY = -MathUtil.randomRange(12, 20);
        particle.frame = MathUtil.nextIntBelow(this.iconAlt.frameCount);
        this.particles.add(particle);
      }

      return;
    case 112:
      this.pauseTicks = -1;
      this.icon = new FrameImage(246, 49, 21, 35, 15, 4);
      this.lifetime = 40;
      return;
    case 113:
      this.icon = new FrameImage(252, 62, 64, 40, 41);
      this.iconAlt = new FrameImage(174, 40, 40);
      this.scale = 12;
      this.lifetime = 10;
      // Random starting angle for the four-armed spiral that tick builds during the first 8 ages.
      this.heading = MathUtil.nextIntBelow(90);
      return;
    case 114:
      this.velX = 3;
      if (this.direction == 0) {
        this.velX = -3;
      }

      this.icon = new FrameImage(259, 30, 14);
      this.lifetime = 4;
      this.facing = 2;
      return;
    case 116:
      if (this.variant == 1) {
        this.pauseTicks = -1;
      }

      this.icon = new FrameImage(268, 24, 32);
      this.lifetime = 20;
      return;
    case 117:
      this.pauseTicks = -1;
      this.icon = new FrameImage(269, 24, 10);
      // Roughly a third of these take the second image, through height.
      if (MathUtil.nextIntBelow(3) == 0) {
        this.height = 1;
      }

      this.lifetime = MathUtil.randomRange(16, 30);
      return;
    case 118:
      this.icon = new FrameImage(144, 37, 55);
      this.facing = 3;
      this.lifetime = 6;
      return;
    case 119:
      this.initTrail();
      return;
    case 120: {
      BattleEffect self = this;
      this.height = MathUtil.nextIntBelow(2);
      if (self.height == 0) {
        self.icon = new FrameImage(108, 38, 38, 32, 32);
        self.iconAlt = new FrameImage(110, 5, 5);
        self.overlay = new FrameImage(109, 9, 9);
      } else {
        self.icon = new FrameImage(113, 25, 25);
        self.iconAlt = new FrameImage(221, 5, 5, 4);
        self.overlay = new FrameImage(220, 9, 9, 4);
      }

      self.lifetime = 30;
      self.facing = 2;

      for (int i = 0; i < 30; ++i) {
        Particle particle = new Particle(self.posX + MathUtil.nextNonZero(3), self.posY + MathUtil.nextNonZero(3));
        particle.velX = MathUtil.nextNonZero(6);
        particle.velY = -7 + MathUtil.nextNonZero(5);
        particle.age = MathUtil.nextIntBelow(4);
        if (self.height == 1) {
          particle.style = MathUtil.nextIntBelow(9);
        }

        particle.frame = MathUtil.nextIntBelow(3);
        self.particles.add(particle);
      }

      return;
    }
    case 121:
      this.frameSequence = new int[] { -1448732, -659216, -198408, -1, -1 };
      this.lifetime = 16;
      return;
    case 122:
      this.lifetime = 10;
      this.facing = 2;
      this.icon = new FrameImage(289, 60, 60, 3);
      return;
    case 123:
      this.lifetime = 8;
      this.facing = 2;
      this.icon = new FrameImage(290, 60, 60, 4);
      // variant chooses the grid row in draw and is capped at 3.
      if (this.variant > 3) {
        this.variant = 3;
      }
      break;
    case 124: {
      // Entry 5 is not a grid cell: for it, draw shows two halves of the image side by side.
      // lifetime equals the 28 entries, so age stays inside the table.
      this.icon = new FrameImage(246, 49, 21, 4);
      int[] sequence = new int[] { 3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2,
          3 };
      this.frameSequence = sequence;
      this.lifetime = this.frameSequence.length;
      this.pauseTicks = -1;
      return;
    }
    case 125: {
      // Rises through frames 0 to 4, holds, then falls back. draw shakes the image sideways during
      // the opening and closing stretches.
      int[] sequence = new int[] { 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0 };
      this.frameSequence = sequence;
      this.lifetime = this.frameSequence.length;
      this.icon = new FrameImage(294, 57, 57, 3);
      return;
    }
    case 126:
      this.initFlier();
      break;
    case 127:
      this.initChain();
      return;
    case 128:
      this.initBurst();
      return;
    default:
      break;
    }

  }

  /**
   * Units are hundredths of a pixel. In phase 0 of kind 126, tick adds scale (50) to velY as
   * gravity. Example: if velY starts at -650, it reaches 0 after 13 ages, which ends phase 0.
   */
  private void initFlier() {
    this.icon = new FrameImage(302, 16, 16);
    this.iconAlt = new FrameImage(192, 25, 25);
    this.overlay = new FrameImage(303, 49, 25);
    this.lifetime = 40;
    this.posX *= 100;
    this.posY *= 100;
    this.velX = MathUtil.randomSigned(100, 300);
    this.velY = -MathUtil.randomRange(600, 700);
    this.scale = 50;
  }

  /**
   * Same hundredths launch as initFlier, with a wider sideways range and a weaker upward speed.
   * tick applies scale as gravity and, when age reaches lifetime, spawns kind 92 at the landing
   * point.
   */
  private void initBurst() {
    this.icon = new FrameImage(302, 16, 16);
    this.lifetime = MathUtil.randomRange(10, 16);
    this.posX *= 100;
    this.posY *= 100;
    this.velX = MathUtil.randomSigned(200, 500);
    this.velY = -MathUtil.randomRange(400, 600);
    this.scale = 50;
  }

  /**
   * Needs both secondTarget and target5. It turns the owner towards target5, starts 10 px to that
   * side of the owner, and aims at a point 10 px above target5's feet.
   */
  private void initChain() {
    this.icon = new FrameImage(302, 16, 16);
    this.lifetime = 40;
    this.scale = 8;
    this.posY = this.secondTarget.y - this.secondTarget.height / 2 + 6;
    // The last digit of variant is passed on as the variant of the effect spawned at the end.
    // Variants of 10 and above choose kind 128 instead of 126.
    this.height = this.variant % 10;
    this.secondTarget.frame = 33;
    if (this.target5.x < this.secondTarget.x) {
      this.direction = 0;
      this.secondTarget.moveState = 0;
      this.posX -= 10;
    } else {
      this.direction = 2;
      this.secondTarget.moveState = 2;
      this.posX += 10;
    }

    this.fitToSize(this.target5.x - this.posX, this.target5.y - 10 - this.posY, null);
    // The array below is sized from lifetime and its first entry is always written, so lifetime
    // must be at least 1.
    if (this.lifetime <= 0) {
      this.lifetime = 1;
    }

    // Rise by 3 per step for the first half, then fall back towards 0.
    this.stepOffsets = new int[this.lifetime];
    // Example with lifetime 6: half is 3, so the offsets are 3, 6, 9, 12, then 9, 6.
    this.stepOffsets[0] = 3;
    int half = this.lifetime / 2;

    for (int i = 1; i < this.stepOffsets.length; ++i) {
      if (i <= half) {
        this.stepOffsets[i] = this.stepOffsets[i - 1] + 3;
      } else {
        int offset;
        if ((offset = this.stepOffsets[i - 1] - 3) < 0) {
          offset = 0;
        }

        this.stepOffsets[i] = offset;
      }
    }

  }

  /**
   * The first trail piece is added now, and tick adds another every 3 ages while age is below
   * lifetime. Each piece lives as many ages as frameSequence has entries, so draw never indexes
   * past the end.
   */
  private void initTrail() {
    this.icon = new FrameImage(274, 22, 74, 3);
    this.facing = 1;
    this.lifetime = 7;
    if (this.variant == 1) {
      this.frameSequence = new int[] { 3, 4, 4, 4, 3 };
      this.lifetime = 4;
    } else if (this.variant == 2) {
      this.frameSequence = new int[] { 3, 4, 4, 3 };
      this.lifetime = 4;
    } else {
      this.frameSequence = new int[] { 0, 1, 2, 2, 2, 1, 0 };
    }

    Particle particle = new Particle();
    particle.x = this.posX;
    particle.y = this.posY;
    if (this.direction == 0) {
      particle.velX = -6;
    } else {
      particle.velX = 6;
    }

    particle.life = this.frameSequence.length;
    this.particles.add(particle);
  }

  /**
   * Renders by kind. age / facing is the usual frame step, and grid calls (drawGridCell) take row
   * * columns + column. Any exception is caught and printed, which ends only this call.
   */
  public final void draw(Graphics2 g) {
    try {
      switch (this.animFrame) {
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
        // Plain looping animation. For example, facing 2 with a 3-frame icon shows frames 0, 0, 1,
        // 1, 2, 2, 0 across ages 0 to 6.
        this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.direction, 3, g);
        return;
      case 2:
        // For the first 4 ages, icon shows frames 0 and 1 for two ages each, 5 px higher; iconAlt
        // advances every age.
        if (this.age < 4) {
          this.icon.drawFrame(this.age / 2, this.posX, this.posY - 5, 0, 3, g);
        }

        this.iconAlt.drawFrame(this.age, this.posX, this.posY, 0, 33, g);
        return;
      case 6:
        // The row comes from maxHits and the column cycles with age. Position is divided by 100
        // because kind 6 moves in hundredths.
        this.icon.drawGridCell(
            this.maxHits * this.icon.columns + this.age / this.facing % this.icon.columns,
            this.posX / 100, this.posY / 100, this.direction, 3, g);
        if (this.iconAlt != null) {
          this.iconAlt.drawFrame(MathUtil.nextIntBelow(this.iconAlt.frameCount), this.posX / 100, this.posY / 100,
              this.direction, 3, g);
          return;
        }
        break;
      case 7:
        // Each Bullet's side picks the part to draw; tick set it from lookupCurve when it fired
        // that bullet.
        for (int i = 0; i < this.particles.size(); ++i) {
          Bullet bullet = (Bullet) this.particles.get(i);
          this.drawPart(g, this.icon, bullet.side, bullet.x, bullet.y);
        }

        return;
      case 9:
      case 45:
      case 52:
      case 58:
      case 65:
      case 68:
        this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.direction, 33, g);
        return;
      case 11:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          particle.sprite.drawFrame(particle.age / this.facing % particle.sprite.frameCount, particle.x, particle.y, 0, 3,
              g);
        }

        return;
      case 13:
        if (this.iconAlt != null) {
          for (int i = 0; i < this.particles.size(); ++i) {
            Particle particle = (Particle) this.particles.get(i);
            this.iconAlt.drawFrame(particle.age % this.iconAlt.frameCount, particle.x, particle.y, this.direction, 3, g);
          }
        }

        // The head is drawn only until arrival. After that, only trail particles remain until they
        // expire.
        if (this.age <= this.lifetime) {
          this.icon
              .drawFrame((this.age / this.facing + this.frameOffset) % this.icon.frameCount, this.posX, this.posY,
                  this.direction, 3, g);
          if (this.overlay != null) {
            this.overlay.drawFrame(this.age % this.overlay.frameCount, this.posX, this.posY, this.direction, 3, g);
            return;
          }
        }
        break;
      case 14:
        if (this.age < 4) {
          this.icon.drawFrame(this.age / this.facing, this.posX, this.posY, 0, 33, g);
          return;
        }
        break;
      case 16:
        this.icon.drawGridCell(this.maxHits * this.icon.columns + MathUtil.abs(this.variant), this.posX, this.posY,
            this.direction, 3, g);
        return;
      case 17: {
        // Example with variant 10: ages 0 to 2 show frames 0 to 2, ages 3 to 12 hold frame 2, and
        // ages 13 to 15 show frame 1. tick ends the effect at age 16.
        int frame = this.age;
        if (this.age >= this.lifetime) {
          frame = 2 - (this.age - this.lifetime) / 3;
        } else if (frame > 2) {
          frame = 2;
        }

        this.icon.drawFrame(frame, this.posX, this.posY, 0, 3, g);
        return;
      }
      case 19:
        if (this.age < 6) {
          this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.direction, 3, g);
        }

        if (this.age > 1) {
          this.iconAlt.drawFrame((this.age - 2 / this.facing) % this.iconAlt.frameCount, this.posX, this.posY,
              this.direction, 3, g);
          return;
        }
        break;
      case 20:
        this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.frameOffset, 3, g);
        return;
      case 21:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
        }

        if (this.age < 6) {
          this.iconAlt.drawFrame(this.age / this.facing % this.iconAlt.frameCount, this.posX, this.posY, this.direction,
              3, g);
          return;
        }
        break;
      case 22:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.iconAlt.drawFrame(particle.age / this.facing % this.iconAlt.frameCount, particle.x, particle.y,
              this.direction, 3, g);
        }

        // Once onRemove clears running, only the trail is drawn.
        if (this.running) {
          this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.direction, 3, g);
          return;
        }
        break;
      case 23:
        if (this.age < 6) {
          this.overlay.drawFrame((this.age / this.facing + this.frameOffset) % this.overlay.frameCount,
              this.innerHeight, this.margin, this.direction, 3, g);
        }

        if (this.age <= this.lifetime) {
          this.icon.drawFrame((this.age / this.facing + this.frameOffset) % this.icon.frameCount, this.posX, this.posY,
              this.direction, 3, g);
        }

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.iconAlt.drawFrame(particle.age / this.facing % this.iconAlt.frameCount, particle.x, particle.y,
              this.direction, 3, g);
        }
        return;
      case 25:
        this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.direction, 3, g);
        if (this.variant != 1 && this.variant != 2 && this.variant != 3) {
          break;
        }

        // Only variants 1 to 3 reach here. The flash shows at innerHeight for the first 4 ages,
        // and only variant 2 draws particles with overlay.
        if (this.age < 4) {
          this.iconAlt.drawFrame(this.age % this.iconAlt.frameCount, this.innerHeight, this.posY, this.direction, 3, g);
        }

        if (this.variant == 2) {
          for (int i = 0; i < this.particles.size(); ++i) {
            Particle particle = (Particle) this.particles.get(i);
            this.overlay.drawFrame(particle.age % this.overlay.frameCount, particle.x, particle.y, this.direction, 3, g);
          }
          return;
        }
        break;
      case 26:
        // The current entry is drawn normally, and the previous entry mirrored by swapping
        // direction 0 and 2.
        if (this.age < this.frameSequence.length) {
          this.icon.drawFrame(this.frameSequence[this.age], this.posX, this.posY, this.direction, 33, g);
        }

        if (this.age > 0 && this.age < this.frameSequence.length + 1) {
          this.icon.drawFrame(this.frameSequence[this.age - 1], this.posX, this.posY,
              this.direction == 0 ? 2 : 0, 33, g);
          return;
        }
        break;
      case 27:
        if (this.age <= this.lifetime) {
          int frame;
          // The frame grows by one every 2 ages but stops at variant.
          if ((frame = this.age / 2) > this.variant) {
            frame = this.variant;
          }

          this.icon.drawFrame(frame, this.posX, this.posY, this.direction, 3, g);
        }

        if (this.variant == 2) {
          for (int i = 0; i < this.particles.size(); ++i) {
            Particle particle = (Particle) this.particles.get(i);
            this.iconAlt.drawFrame(particle.age % this.iconAlt.frameCount, particle.x, particle.y, this.direction, 3, g);
          }
          return;
        }
        break;
      case 29:
        if (this.age >= 0 && this.age < 4) {
          this.icon.drawFrame(this.age / 2, this.innerHeight, this.margin, this.direction, 3, g);
        }

        if (this.age < this.lifetime && this.age > 1) {
          this.iconAlt.drawFrame(0, this.posX, this.posY, this.direction, 3, g);
        }

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.overlay.drawFrame(particle.age % this.overlay.frameCount, particle.x, particle.y, this.direction, 3, g);
        }
        return;
      case 30:
        for (int i = 0; i < this.particles.size(); ++i) {
          Spark spark;
          if ((spark = (Spark) this.particles.get(i)) != null) {
            int color = 0;
            // Sparks come in pairs from spawnSparks, so spark i takes colors[i / 2]. If the array
            // is shorter, 0 is used.
            if (i / 2 < this.colors.length) {
              color = this.colors[i / 2];
            }

            g.setColor(color);
            g.drawLine(spark.x1 / 1000, spark.y1 / 1000, spark.x2 / 1000, spark.y2 / 1000);
            if (spark.doubled) {
              g.drawLine(spark.x1 / 1000 + 1, spark.y1 / 1000, spark.x2 / 1000 + 1, spark.y2 / 1000);
            }
          }
        }
        return;
      case 31:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          // mode 1 is the column that tick keeps moving at the effect's velY. mode 0 are the
          // rising bits, each with its own random starting frame.
          if ((particle = (Particle) this.particles.get(i)).mode == 1) {
            this.icon
                .drawGridCell(particle.age / 2 % this.icon.frameCount, particle.x, particle.y, 0, 33, g);
          } else if (particle.mode == 0) {
            this.iconAlt
                .drawGridCell((particle.frame + particle.age / 2) % this.iconAlt.frameCount, particle.x, particle.y, 0, 3,
                    g);
          }
        }

        return;
      case 32:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          if ((particle = (Particle) this.particles.get(i)).mode == 1) {
            // Same as kind 31, but the column image plays backwards from its last frame.
            this.icon
                .drawGridCell(this.icon.frameCount - 1 - particle.age / 2 % this.icon.frameCount, particle.x, particle.y, 0,
                    33, g);
          } else if (particle.mode == 0) {
            this.iconAlt
                .drawGridCell((particle.frame + particle.age / 2) % this.iconAlt.frameCount, particle.x, particle.y, 0, 3,
                    g);
          }
        }

        return;
      case 35:
        this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.direction, 3, g);
        return;
      case 37:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.overlay.drawFrame(particle.age % this.overlay.frameCount, particle.x, particle.y, this.direction, 3, g);
        }

        if (this.age >= 0 && this.age < 6) {
          this.icon.drawFrame(this.age / 2, this.innerHeight, this.margin, this.direction, 3, g);
        }

        if (this.age < this.lifetime && this.age > 1) {
          int frame;
          if ((frame = this.age / 2) > 2) {
            frame = 2;
          }

          this.iconAlt.drawFrame(frame, this.posX, this.posY, this.direction, 3, g);
          return;
        }
        break;
      case 38:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.age % this.icon.frameCount, particle.x, particle.y, this.direction, 3, g);
        }

        return;
      case 39: {
        int frame;
        if ((frame = this.age) > 2) {
          frame = 2 + MathUtil.nextIntBelow(2);
        }

        this.icon.drawFrame(frame, this.posX, this.posY, this.direction, 3, g);
        return;
      }
      case 40:
        // iconAlt and the falling overlay show only on even ages. The overlay drops 14 px further
        // each age.
        if (this.age % 2 == 0) {
          this.iconAlt.drawFrame(0, this.posX, this.posY + 12, this.direction, 3, g);
        }

        this.icon.drawFrame(3, this.posX, this.posY, this.direction, 3, g);
        if (this.age % 2 == 0) {
          if (this.variant == 1) {
            this.shadow.drawFrame(0, this.posX - 12, this.posY + 12 + this.age * 14, this.direction, 33, g);
            this.overlay.drawFrame(0, this.posX + 12, this.posY + 12 + this.age * 14, this.direction, 33, g);
            return;
          }

          this.overlay.drawFrame(0, this.posX, this.posY + 12 + this.age * 14, this.direction, 33, g);
          return;
        }
        break;
      case 46:
        // icon blinks on two ages out of every three until age 6, then stays on. iconAlt plays
        // during ages 2 to 7, showing frame 0 and then frame 1 for three ages each.
        if (this.age % 3 <= 1 || this.age >= 6) {
          this.icon.drawFrame(0, this.posX, this.posY, this.direction, 33, g);
        }

        if (this.age >= 2 && this.age <= 7) {
          this.iconAlt.drawFrame((this.age - 2) / 3, this.posX, this.posY + 5, this.direction, 33, g);
          return;
        }
        break;
      case 47:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.age / this.facing % this.icon.frameCount, particle.x, particle.y, 0, 3, g);
        }

        return;
      case 48:
      case 50:
        if (this.age < 10) {
          this.icon.drawFrame(this.age / 2, this.posX, this.posY, this.direction, 3, g);
        }

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          // frame below 2 picks the small spark image; higher values pick overlay.
          if ((particle = (Particle) this.particles.get(i)).frame < 2) {
            this.iconAlt.drawFrame(particle.age / 2 % this.iconAlt.frameCount, particle.x, particle.y, 0, 3, g);
          } else {
            this.overlay.drawFrame(particle.age / 2 % this.iconAlt.frameCount, particle.x, particle.y, 0, 3, g);
          }
        }
        return;
      case 49:
        this.drawPart(g, this.icon, this.height, this.posX, this.posY);
        return;
      case 51:
        if (this.age < this.lifetime) {
          this.iconAlt.drawFrame(this.age % this.iconAlt.frameCount, this.posX, this.posY, this.direction, 3, g);
          if (this.icon != null) {
            this.icon.drawFrame(MathUtil.nextIntBelow(this.icon.frameCount), this.posX, this.posY, this.direction, 3, g);
            return;
          }
        }
        break;
      case 54:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          // Variants 1 and 3 show fixed frame 3. Variants 4 to 7 use the grid row in height.
          // Variant 8 alternates rows 2 and 3 by particle index. Any other variant loops the icon.
          if (this.variant != 1 && this.variant != 3) {
            if (this.variant >= 4 && this.variant <= 7) {
              this.icon.drawGridCell(this.height * this.icon.columns + particle.age % this.icon.columns, particle.x,
                  particle.y, this.direction, 3, g);
            } else if (this.variant == 8) {
              this.icon.drawGridCell((2 + i % 2) * this.icon.columns + particle.age % this.icon.columns, particle.x,
                  particle.y, this.direction, 3, g);
            } else {
              this.icon.drawFrame(particle.age % this.icon.frameCount, particle.x, particle.y, this.direction, 3, g);
            }
          } else {
            this.icon.drawFrame(3, particle.x, particle.y, this.direction, 3, g);
          }
        }

        if (this.iconAlt != null) {
          for (int i = 0; i < this.hitParticles.size(); ++i) {
            Particle particle = (Particle) this.hitParticles.get(i);
            this.iconAlt.drawFrame(particle.age / 2 % this.iconAlt.frameCount, particle.x, particle.y, this.direction, 33,
                g);
          }
          return;
        }
        break;
      case 56:
        // For the first 3 ages the icon plays at leftBound, frameCount. From age 3 it plays frame
        // 2 and then 1 at the effect's own position, which is where tick moves the target at age
        // 3.
        if (this.age < 3) {
          this.icon.drawFrame(this.age, this.leftBound, this.frameCount, this.direction, 33, g);
          return;
        }

        this.icon.drawFrame(5 - this.age, this.posX, this.posY, this.direction, 33, g);
        return;
      case 59:
      case 107:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
        }

        return;
      case 60:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
        }

        if (this.variant == 2) {
          if (this.age < this.iconAlt.frameCount) {
            this.iconAlt.drawFrame(this.age / this.facing % this.iconAlt.frameCount, this.posX, this.posY,
                this.direction, 3, g);
            return;
          }
          break;
        }

        if (this.age < 6) {
          this.iconAlt.drawFrame(this.age / this.facing % this.iconAlt.frameCount, this.posX, this.posY, this.direction,
              3, g);
          return;
        }
        break;
      case 62:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          int frame = particle.frame;
          // In the last 3 ages of life, every piece switches to the frame 3 higher.
          if (this.age > this.lifetime - 4) {
            frame += 3;
          }

          this.icon.drawFrame(frame, particle.x, particle.y, this.direction, 3, g);
        }

        return;
      case 63:
        this.drawIcon(g);
        return;
      case 64:
        this.icon.drawFrame(this.age / this.facing, this.posX, this.posY, 0, 3, g);
        this.icon.drawFrame(this.age / this.facing, this.posX, this.posY, 2, 3, g);
        return;
      case 66: {
        int frame = 0;
        // Example with lifetime 20: ages 0 and 1 show frame 1, the middle ages show 0, ages 17 and
        // 18 show 2 - 1 = 1, and age 19 shows 2. The row is variant * 3.
        if (this.age < 2) {
          frame = 1;
        } else if (this.age > this.lifetime - 4) {
          frame = 2 - (this.lifetime - this.age) / 2;
        }

        this.icon.drawGridCell(this.variant * 3 + frame, this.posX, this.posY, this.direction, 3, g);
        return;
      }
      case 69:
      case 70:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          // Particles sit on target5's x, at their own y relative to its feet.
          this.icon.drawFrame(particle.frame, this.target5.x, this.target5.y + particle.y, this.direction, 33, g);
        }

        return;
      case 72:
        this.icon.drawFrame(MathUtil.abs(this.variant), this.posX, this.posY, this.direction, 3, g);
        return;
      case 73:
        g.setColor(0);
        g.drawLine(this.posX, this.posY, this.leftBound, this.frameCount);
        return;
      case 74:
        g.setColor(-1);
        g.drawLine(this.posX, this.posY, this.leftBound, this.frameCount);
        return;
      case 75:
      case 78:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          if ((particle = (Particle) this.particles.get(i)).frame == 0) {
            this.iconAlt.drawFrame(particle.age % this.iconAlt.frameCount, particle.x, particle.y, 0, 3, g);
          } else {
            this.overlay.drawFrame(particle.age % this.overlay.frameCount, particle.x, particle.y, 0, 3, g);
          }
        }

        // While moving, the head alternates frames 0 and 1 every 2 ages.
        if (this.age < this.lifetime + 10) {
          this.icon.drawFrame(this.age / 2 % 2, this.posX, this.posY, 0, 3, g);
          return;
        }
        break;
      case 76:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          if ((particle = (Particle) this.particles.get(i)).frame == 0) {
            this.icon.drawFrame(particle.age % this.icon.frameCount, particle.x, particle.y, 0, 3, g);
          } else {
            this.iconAlt.drawFrame(particle.age % this.iconAlt.frameCount, particle.x, particle.y, 0, 3, g);
          }
        }

        return;
      case 79:
        // During the first 6 ages it is hidden on odd ages, which makes it blink.
        if (this.age <= 6 && this.age % 2 != 0) {
          break;
        }

        this.icon.drawFrame(this.height, this.posX, this.posY, 0, 3, g);
        return;
      case 82:
        this.iconAlt.drawFrame((this.age / this.facing + 3) % this.iconAlt.frameCount, this.posX, this.posY,
            this.direction, 33, g);
        if (this.age < 4) {
          this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.direction, 33, g);
          return;
        }
        break;
      case 83:
        if (this.age < 6) {
          this.iconAlt.drawFrame(this.age, this.target5.x, this.target5.y - this.target5.height / 2, this.direction, 3, g);
        }

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.frame, this.target5.x, this.target5.y + particle.y, this.direction, 33, g);
        }

        return;
      case 84:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.frame, particle.x, particle.y, particle.mode, 3, g);
        }

        return;
      case 85:
        for (int i = 0; i < this.particles.size(); ++i) {
          Spark spark;
          if ((spark = (Spark) this.particles.get(i)) != null) {
            // colorIndex 0 to 3 draws icon, 4 to 7 draws iconAlt, and anything higher draws a
            // coloured line. spawnSparks uses colorRange 10 for this kind.
            if (spark.colorIndex < 4) {
              this.icon.drawFrame(spark.index % this.icon.frameCount, spark.x1 / 1000, spark.y1 / 1000, 0, 3, g);
            } else if (spark.colorIndex < 8) {
              this.iconAlt
                  .drawFrame(spark.index % this.iconAlt.frameCount, spark.x1 / 1000, spark.y1 / 1000, 0, 3, g);
            } else {
              int color = 0;
              if (i / 2 < this.colors.length) {
                color = this.colors[i / 2];
              }

              g.setColor(color);
              g.drawLine(spark.x1 / 1000, spark.y1 / 1000, spark.x2 / 1000, spark.y2 / 1000);
              if (spark.doubled) {
                g.drawLine(spark.x1 / 1000 + 1, spark.y1 / 1000, spark.x2 / 1000 + 1, spark.y2 / 1000);
              }
            }
          }
        }

        return;
      case 87:
        this.icon
            .drawFrame(this.variant * 3 + 2, this.posX / 100, this.posY / 100, this.direction, 3, g);
        return;
      case 88:
        // Draws one column of the sheet by hand: x in the image is frameSequence[age] *
        // frameWidth.
        if (this.age < this.frameSequence.length && this.icon.getImage() != null) {
          g.drawRegion(this.icon.getImage(), this.frameSequence[this.age] * this.icon.frameWidth, 0, this.icon.frameWidth,
              this.icon.frameHeight, 0, this.posX, this.posY, 33);
          return;
        }
        break;
      case 91:
      case 92:
        if (this.age < this.frameSequence.length) {
          this.icon.drawFrame(this.frameSequence[this.age], this.posX, this.posY, this.direction, 3, g);
          return;
        }
        break;
      case 93:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
        }

        return;
      case 96:
        for (int i = 0; i < this.particles.size(); ++i) {
          Bullet bullet = (Bullet) this.particles.get(i);
          this.icon.drawFrame(this.age / 3 % 3, bullet.x, bullet.y, 0, 3, g);
        }

        return;
      case 97:
        if (this.age % 2 == 1) {
          this.iconAlt.drawFrame(0, this.posX, this.posY, this.direction, 33, g);
          return;
        }

        this.icon.drawFrame(0, this.posX, this.posY, this.direction, 33, g);
        return;
      case 98:
        if (this.age < 12) {
          this.icon.drawGridCell(this.age / 3, this.posX, this.posY, 0, 33, g);
        }

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.iconAlt.drawFrame(particle.age % 5, particle.x, particle.y, 0, 3, g);
        }

        return;
      case 99:
        if (this.age < 8) {
          this.iconAlt.drawGridCell(this.age / 2, this.posX, this.posY, 0, 33, g);
          this.icon.drawFrame(this.age / 2, this.posX, this.posY, 0, 33, g);
        }

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.overlay.drawFrame(particle.age % 5, particle.x, particle.y, 0, 3, g);
        }

        return;
      case 101:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          if (this.target5 != null) {
            this.icon.drawFrame(particle.age, this.target5.x + particle.x, this.target5.y + particle.y, 0, 3, g);
          }
        }

        return;
      case 102:
        if (this.age < 10) {
          this.icon.drawFrame(this.age / 2 % this.icon.frameCount, this.posX, this.posY, 0, 3, g);
          return;
        }

        if (this.age < 26) {
          this.iconAlt.drawFrame(this.age / 2 % 3, this.posX, this.posY, 0, 3, g);
          return;
        }

        this.iconAlt.drawFrame(3 + this.age / 2 % 2, this.posX, this.posY, 0, 3, g);
        return;
      case 103:
        if (this.age < this.frameSequence.length && this.age >= 0) {
          this.icon.drawFrame(this.frameSequence[this.age], this.posX, this.posY, this.direction, 33, g);
          return;
        }
        break;
      case 104:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.age, Page.sharedResource.x + particle.x, particle.y, 0, 3, g);
        }

        return;
      case 105:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.frame, Page.sharedResource.x + particle.x, particle.y, 0, 3, g);
        }

        return;
      case 106:
        this.icon.drawFrame(this.age / 2 % this.icon.frameCount, this.posX, this.posY, 0, 33, g);
        return;
      case 108:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          if ((particle = (Particle) this.particles.get(i)).mode == 0) {
            this.iconAlt.drawGridCell(particle.frame + (this.variant << 2), particle.x, particle.y, 0, 3, g);
          } else {
            this.icon.drawGridCell(particle.frame + (this.variant << 2), particle.x, particle.y, 0, 3, g);
          }
        }

        return;
      case 109:
        this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX, this.posY, this.direction, 0, g);
        return;
      case 110:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          if ((particle = (Particle) this.particles.get(i)).altFlag == 1) {
            this.iconAlt.drawGridCell(this.variant * 3 + particle.frame, particle.x, particle.y, 0, 3, g);
          } else {
            this.icon.drawGridCell((this.variant << 2) + particle.frame, particle.x, particle.y, 0, 3, g);
          }
        }

        return;
      case 111:
        // Five copies stacked upward one frame height apart, each mirrored at random (direction 0
        // or 2) on every call.
        for (int i = 0; i < 5; ++i) {
          this.icon
              .drawFrame(0, this.posX, this.posY - i * this.icon.frameHeight + 5, MathUtil.nextIntBelow(2) << 1, 33,
                  g);
        }

        this.overlay.drawFrame(this.age / 2 % this.overlay.frameCount, this.posX, this.posY + 9, 0, 33, g);

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.iconAlt.drawGridCell(particle.frame, this.posX + particle.x, this.posY + particle.y, this.direction, 33,
              g);
        }

        return;
      case 112:
        this.icon
            .drawGridCell((this.variant << 2) + this.height, this.posX, this.posY, this.direction, 3, g);
        return;
      case 113:
        // Drawn from the newest particle back to the oldest, so older particles end up on top.
        for (int i = this.particles.size() - 1; i >= 0; --i) {
          Particle particle = (Particle) this.particles.get(i);
          this.iconAlt.drawFrame(particle.age / 2 % this.iconAlt.frameCount, particle.x / 1000, particle.y / 1000, 0, 33,
              g);
        }

        if (this.age / 3 < this.icon.frameCount) {
          this.icon
              .drawGridCell(this.age / 3, this.posX, this.posY, this.direction, 33, g);
          return;
        }
        break;
      case 115:
        this.iconAlt.drawFrame(0, this.posX, this.posY, 0, 33, g);

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
        }

        return;
      case 116:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle = (Particle) this.particles.get(i);
          this.icon.drawFrame(particle.age % this.icon.frameCount, particle.x, particle.y, 0, 3, g);
        }

        return;
      case 117:
        if (this.age > this.lifetime - 2 && this.age <= this.lifetime) {
          this.icon.drawFrame(this.lifetime - this.age, this.posX, this.posY, 0, 3, g);
          return;
        }

        this.icon.drawFrame(0, this.posX, this.posY, 0, 3, g);
        return;
      case 119:
        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          if ((particle = (Particle) this.particles.get(i)).age < this.frameSequence.length) {
            this.icon.drawGridCell(this.frameSequence[particle.age], particle.x, particle.y, 0, 3, g);
          }
        }

        return;
      case 120:
        if (this.age < 10) {
          this.icon.drawFrame(this.age / 2, this.posX, this.posY, this.direction, 3, g);
        }

        for (int i = 0; i < this.particles.size(); ++i) {
          Particle particle;
          if ((particle = (Particle) this.particles.get(i)).frame < 2) {
            this.iconAlt
                .drawGridCell(particle.style * this.iconAlt.columns + particle.age / 2 % this.iconAlt.columns,
                    particle.x, particle.y, 0, 3, g);
          } else {
            this.overlay
                .drawGridCell(particle.style * this.overlay.columns + particle.age / 2 % this.overlay.columns,
                    particle.x, particle.y, 0, 3, g);
          }
        }

        return;
      case 121:
        // height is used as an index here: age / 2, capped at the last entry. After age 10, odd
        // ages draw nothing, so the fill blinks. For example, age 6 uses entry 3.
        this.height = this.age / 2;
        if (this.height >= this.frameSequence.length) {
          this.height = this.frameSequence.length - 1;
        }

        if (this.age >= 10 && this.age % 2 != 0) {
          break;
        }

        g.setColor(this.frameSequence[this.height]);
        g.fillRect(Page.sharedResource.x, Page.sharedResource.y, Screen.width, Screen.height);
        return;
      case 122:
        this.icon.drawGridCell(this.age / this.facing, this.posX, this.posY, this.direction, 3, g);
        return;
      case 123:
        this.icon.drawGridCell(this.variant * this.icon.columns + this.age / this.facing, this.posX,
            this.posY, this.direction, 3, g);
        return;
      case 124:
        // Entry 5 draws two 30-px-wide regions of the image, 15 px to each side of the centre.
        if (this.frameSequence[this.age] == 5) {
          if (this.icon.getImage() != null) {
            g.drawRegion(this.icon.getImage(), 0, 0, 30, 21, 0, this.posX - 15, this.posY, 3);
            g.drawRegion(this.icon.getImage(), 19, 0, 30, 21, 0, this.posX + 15, this.posY, 3);
            return;
          }
          break;
        }

        this.icon.drawGridCell(this.frameSequence[this.age], this.posX, this.posY, 0, 3, g);
        return;
      case 125: {
        int x = this.posX;
        // Shakes sideways by nextNonZero(3) at ages 0 to 2 and 11 to 13.
        if (this.age < 3 || this.age > 10 && this.age < 14) {
          x += MathUtil.nextNonZero(3);
        }

        this.icon.drawGridCell(this.frameSequence[this.age], x, this.posY, 0, 33, g);
        return;
      }
      case 126: {
        // Phases 1 and 2 show the odd frame of the variant's pair; phases 0 and 3 show the even
        // frame.
        if (this.phase != 0 && this.phase != 3) {
          this.icon
              .drawFrame((this.variant << 1) + 1, this.posX / 100, this.posY / 100, this.direction, 3, g);
        } else {
          this.icon
              .drawFrame(this.variant << 1, this.posX / 100, this.posY / 100, this.direction, 3, g);
        }

        if (this.height == 1) {
          this.iconAlt.drawFrame(this.height / 2 % this.iconAlt.frameCount, this.innerHeight, this.margin, this.direction,
              3, g);
        }

        for (int i = 0; i < this.particles.size(); ++i) {
          Bullet bullet;
          if ((bullet = (Bullet) this.particles.get(i)).side == 0) {
            this.iconAlt.drawFrame(bullet.age / 2 % this.iconAlt.frameCount, bullet.x, bullet.y, this.direction, 3, g);
          }

          if (bullet.side == 1) {
            this.overlay.drawFrame(0, bullet.x, bullet.y, this.direction, 3, g);
          }
        }
        return;
      }
      case 127: {
        int y = this.posY;
        // Lifts the piece by the arc offset for this age. Past the table's end it is drawn at
        // posY.
        if (this.age < this.stepOffsets.length) {
          y -= this.stepOffsets[this.age];
        }

        this.icon
            .drawGridCell(this.height << 1, this.posX, y, 0, 3, g);
        return;
      }
      case 128:
        this.icon
            .drawFrame(this.variant << 1, this.posX / 100, this.posY / 100, this.direction, 3, g);
        return;
      default:
        return;
      }
    } catch (Exception e) {
      (new StringBuffer("loi End typeeff=")).append(this.animFrame).toString();
      e.printStackTrace();
    }
  }

  /**
   * Example with lifetime 30: ages 0 and 1 show cell 1, ages 2 to 26 show 0, ages 27 and 28 show
   * 1, and age 29 shows 2, all in the row height * 3.
   */
  private void drawIcon(Graphics2 g) {
    int frame = 0;
    if (this.age < 2) {
      frame = 1;
    } else if (this.age > this.lifetime - 4) {
      frame = 2 - (this.lifetime - this.age) / 2;
    }

    this.icon.drawGridCell(this.height * 3 + frame, this.posX, this.posY, this.direction, 3, g);
  }

  /**
   * Draws kinds 95 and 100 relative to a passed-in offset; every other kind draws nothing here.
   */
  public final void drawAt(Graphics2 g, int offsetX, int offsetY) {
    switch (this.animFrame) {
    case 95:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle = (Particle) this.particles.get(i);
        g.setColor(-1767416);
        // A 1-px-wide bar whose height is the particle's mode.
        g.fillRect(particle.x + offsetX, particle.y + offsetY, 1, particle.mode);
      }

      return;
    case 100:
      this.icon.drawFrame(this.age / this.facing % this.icon.frameCount, this.posX + offsetX, this.posY + offsetY,
          this.direction, 3, g);
      break;
    default:
      break;
    }

  }

  /**
   * Adds one to age first, so each case sees the new age. A case that calls onSpawn sets age to
   * -1, and any code after that call in the same case runs with -1.
   */
  public final void tick() {
    ++this.age;
    switch (this.animFrame) {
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
      // These kinds only count down: they finish on the first tick where age reaches lifetime.
      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 6:
    case 87:
    case 128:
      // Ballistic step in hundredths, with scale as gravity. On expiry, kind 128 spawns kind 92 at
      // the pixel position.
      this.posX += this.velX;
      this.posY += this.velY;
      this.velY += this.scale;
      if (this.age >= this.lifetime) {
        if (this.animFrame == 128) {
          BattleScreen.spawnEffect((short) 92, 0, this.posX / 100, this.posY / 100, this.direction,
              this.secondTarget);
        }

        this.onSpawn();
        return;
      }
      break;
    case 7:
      // Moves each bullet. Expired bullets are removed and leave a kind-1 effect at their effect
      // point; --i keeps the index on the next item.
      for (int i = 0; i < this.particles.size(); ++i) {
        Bullet bullet;
        (bullet = (Bullet) this.particles.get(i)).tick();
        if (bullet.age >= bullet.lifetime) {
          this.particles.remove(bullet);
          LoginScreen2.addEffect((short) 1, 0, bullet.effectX, bullet.effectY, this.direction, this.secondTarget);
          --i;
        }
      }

      // Fires four bullets, at ages 10, 13, 16 and 19.
      if (this.age == 10 || this.age == 13 || this.age == 16 || this.age == 19) {
        // Aims 140 px to the side the target faces (-140 when its moveState is 0), at the current
        // height.
        this.leftBound = this.posX + (this.target.moveState == 0 ? -140 : 140);
        this.frameCount = this.posY;
        this.updateFacing();
        int offsetX = this.leftBound - this.posX;
        int offsetY = this.frameCount - this.posY;
        int angle = MathUtil.atan2(offsetX, offsetY);
        Bullet bullet;
        (bullet = this.fitToSize(offsetX, offsetY, new Bullet())).side = this.lookupCurve(angle);
        this.particles.add(bullet);
        LoginScreen2.addEffect((short) 3, 0, this.posX, this.posY, this.direction, this.secondTarget);
      }

      // Waits for every bullet to land after lifetime before finishing.
      if (this.age >= this.lifetime && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 11: {
      BattleEffect self = this;

      for (int i = 0; i < self.particles.size(); ++i) {
        Particle particle = (Particle) self.particles.get(i);
        particle.age++;
        if (particle.age >= particle.life) {
          self.particles.remove(particle);
          --i;
        }
      }

      // The second particle uses the image after the one chosen in setup.
      if (self.age == 2) {
        Particle particle;
        (particle = new Particle()).x = self.posX;
        particle.y = self.posY;
        particle.life = 6;
        particle.sprite = new FrameImage(self.variant + 1, 55, 55);
        self.particles.add(particle);
      }

      if (self.age >= self.lifetime && self.particles.size() == 0) {
        self.onSpawn();
      }
      return;
    }
    case 13: {
      BattleEffect self = this;
      // On arrival, with a target, it calls setTarget(1, ...) and starts kind 25 at the
      // destination and kind 93 at the head.
      if (this.age == self.lifetime && self.target5 != null) {
        self.setTarget(1, self.target5);
        BattleScreen.spawnEffect((short) 25, 0, self.leftBound, self.frameCount, self.direction, self.secondTarget);
      }

      if (self.age >= self.lifetime) {
        if (self.age == self.lifetime && self.target5 != null) {
          BattleScreen.spawnEffect((short) 93, 0, self.posX, self.posY, self.direction, self.secondTarget);
        }

        if (self.particles.size() == 0) {
          self.onSpawn();
        }
      } else {
        // Variants 1 to 3 leave one trail particle per age, and each lasts 3 ages.
        if (self.variant == 1 || self.variant == 2 || self.variant == 3) {
          Particle particle = new Particle(self.posX, self.posY);
          self.particles.add(particle);
        }

        self.posX += self.velX;
        self.posY += self.velY;
      }

      for (int i = 0; i < self.particles.size(); ++i) {
        Particle particle = (Particle) self.particles.get(i);
        particle.age++;
        if (particle.age >= 3) {
          self.particles.remove(particle);
          --i;
        }
      }
      return;
    }
    case 14:
    case 18:
      this.posY += this.velY;
      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 15:
      // Adds kind-16 effects at ages 5, 10 and 15, offset 20, 30 and 20 px to the side given by
      // direction.
      if (this.age == 5) {
        int offset = 20;
        if (this.direction == 0) {
          offset = -20;
        }

        LoginScreen2.addEffect((short) 16, 1, this.posX + offset,
            this.secondTarget.y - this.target.height / 2 - 10 + 5, this.direction, this.secondTarget);
      }

      if (this.age == 10) {
        int offset = 30;
        if (this.direction == 0) {
          offset = -30;
        }

        LoginScreen2.addEffect((short) 16, 2, this.posX + offset, this.target.y - this.target.height / 2 + 5,
            this.direction, this.secondTarget);
      }

      if (this.age == 15) {
        int offset = 20;
        if (this.direction == 0) {
          offset = -20;
        }

        LoginScreen2.addEffect((short) 16, 1, this.posX + offset, this.target.y - this.target.height / 2 - 10 + 5,
            this.direction, this.secondTarget);
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 16:
    case 72:
      this.posX += this.velX;
      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 17:
      if (this.age >= this.lifetime + 6) {
        this.onSpawn();
        return;
      }
      break;
    case 21:
    case 105: {
      BattleEffect self = this;

      for (int i = 0; i < self.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) self.particles.get(i)).tick();
        // Gravity: after each particle's own step, its velY grows by 1.
        ++particle.velY;
      }

      if (self.age >= self.lifetime) {
        self.onSpawn();
      }
      return;
    }
    case 22:
      this.updateSpin();
      return;
    case 23:
      this.updateSwarm();
      return;
    case 24: {
      BattleEffect self = this;
      if (this.target5 != null) {
        self.posX = self.target5.x;
        if (self.variant == 0) {
          self.posY = self.target5.y - self.target5.height / 2;
        } else if (self.variant == 1) {
          self.posY = self.target5.y - self.target5.height - 8;
        }
      }

      if (self.age >= self.lifetime) {
        self.onSpawn();
      }
      return;
    }
    case 25:
      this.updateSparks();
      return;
    case 27:
      this.updateRise();
      return;
    case 28:
      this.posY += this.velY;
      if (this.age >= this.lifetime) {
        this.onSpawn();
      }

      // More kind-50 effects at ages 3, 9 and 15, spread sideways by nextNonZero(20).
      if (this.age % 6 == 3 && this.age < 16) {
        BattleScreen.spawnEffect((short) 50, 0, this.posX + MathUtil.nextNonZero(20), this.posY, this.direction,
            this.secondTarget);
      }

      // Follows target5 while its state is not 4. Otherwise it keeps the position the velY step
      // gave.
      if (this.target5 != null && this.target5.state != 4) {
        this.posX = this.target5.x;
        this.posY = this.target5.y - this.target5.height / 2;
        return;
      }
      break;
    case 29:
      this.updateDrop();
      return;
    case 30:
      this.updateRestart();
      return;
    case 31:
      this.posY += this.velY;
      // At age 6 the column particle appears. At age 8 velY becomes -25, and the column copies
      // velY each age.
      if (this.age == 6) {
        Particle particle;
        (particle = new Particle(this.posX, this.posY)).velY = 0;
        particle.mode = 1;
        particle.frame = 0;
        particle.life = 10;
        this.particles.add(particle);
      }

      if (this.age == 8) {
        this.velY = -25;
      }

      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        if (particle.mode == 1) {
          particle.velY = this.velY;
        }

        if (particle.age >= particle.life) {
          this.particles.remove(particle);
          --i;
        }
      }

      // Bursts of four rising bits at ages 2, 5 and 8.
      if (this.age < 10 && this.age % 3 == 2) {
        for (int i = 0; i < 4; ++i) {
          Particle particle;
          (particle = new Particle(this.posX + MathUtil.nextNonZero(20), this.posY - MathUtil.nextIntBelow(30) + 10))
              .velY = -2 - MathUtil.nextIntBelow(4);
          particle.mode = 0;
          particle.frame = MathUtil.nextIntBelow(this.iconAlt.frameCount);
          particle.life = MathUtil.randomRange(12, 20);
          this.particles.add(particle);
        }
      }

      if (this.age >= this.lifetime && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 32:
      // After age 5 the effect is pinned to target5.
      if (this.target5 != null && this.age > 5) {
        this.posX = this.target5.x;
        this.posY = this.target5.y;
      }

      // Bursts of four falling bits at ages 1 and 2, then at every age where age % 3 is 2, while
      // age is below lifetime.
      if (this.age < this.lifetime && (this.age % 3 == 2 || this.age < 3)) {
        for (int i = 0; i < 4; ++i) {
          Particle particle;
          (particle = new Particle(this.posX + MathUtil.nextNonZero(20), this.posY + MathUtil.nextIntBelow(30) - 72))
              .velY = 2 + MathUtil.nextIntBelow(4);
          particle.mode = 0;
          particle.frame = MathUtil.nextIntBelow(this.iconAlt.frameCount);
          particle.life = MathUtil.randomRange(12, 20);
          this.particles.add(particle);
        }
      }

      if (this.age == 5) {
        this.velY = 0;
      }

      this.posY += this.velY;

      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        if (particle.mode == 1) {
          particle.velY = this.velY;
        }

        if (particle.age >= particle.life) {
          this.particles.remove(particle);
          --i;
        }
      }

      if (this.age >= this.lifetime && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 33:
      // Every 5 ages, adds a kind-25 effect 28 px to the side given by direction. It is placed two
      // thirds of the way up the owner and raised by the owner's elevation, plus 10.
      if (this.age % 5 == 0) {
        int offset = 28;
        if (this.direction == 0) {
          offset = -28;
        }

        LoginScreen2.addEffect((short) 25, 2, this.secondTarget.x + offset,
            this.secondTarget.y - this.secondTarget.elevation - (this.secondTarget.height / 3 << 1) + 10, this.direction,
            this.secondTarget);
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 35:
      if (this.age >= this.lifetime && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 36:
      if (this.age <= this.lifetime) {
        this.posX += this.velX;
        this.posY += this.velY;
      }

      if (this.age > this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 37:
      this.updateRoll();
      return;
    case 38:
      this.updateSpray();
      return;
    case 39:
      if (this.target5 != null) {
        this.posX = this.target5.x;
        this.posY = this.target5.y - this.target5.height - 20;
      }

      // On expiry it hands over to kind 40 on the same target and adds a burst, when there is a
      // target.
      if (this.age > this.lifetime) {
        // onSpawn runs first. The hand-over then uses target5's kind and id so the new kind-40
        // effect tracks the same actor.
        this.onSpawn();
        if (this.target5 != null) {
          BattleScreen.spawnEffect((short) 40, this.variant, this.target5.x,
              this.target5.y - this.target5.height - 20, this.target5.kind, this.target5.id, this.variant,
              this.secondTarget);
          BattleScreen.spawnEffect((short) 108, 8, this.target5.x, this.target5.y - this.target5.height / 2, (byte) 0,
              this.secondTarget);
        }
        return;
      }
      break;
    case 40:
      if (this.target5 != null) {
        this.posX = this.target5.x;
        this.posY = this.target5.y - this.target5.height - 20;
        // At age 4 it starts kind 38 at the middle of the target's height.
        if (this.age == 4) {
          BattleScreen.spawnEffect((short) 38, 0, this.target5.x, this.target5.y - this.target5.height / 2,
              this.direction, this.secondTarget);
        }
      }

      if (this.age > this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 41:
      // Variant 1 snaps to the target on its first age and starts kind 39 on it. That kind later
      // hands over to kind 40.
      if (this.variant == 1 && this.age == 1 && this.target5 != null) {
        this.posX = this.target5.x;
        this.posY = this.target5.y - this.target5.height - 20;
        BattleScreen.spawnEffect((short) 39, 0, this.target5.x, this.target5.y - this.target5.height - 20,
            this.target5.kind, this.target5.id, (byte) 0, this.secondTarget);
      }

      if (this.age > this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 44:
      // Every 4 ages, adds a kind-35 effect 25 px to the side given by direction, placed on target
      // the same way kind 33 places its effect on the owner.
      if (this.age % 4 == 0) {
        int offset = 25;
        if (this.direction == 0) {
          offset = -25;
        }

        LoginScreen2.addEffect((short) 35, 0, this.target.x + offset,
            this.target.y - this.target.elevation - (this.target.height / 3 << 1) + 10, this.direction,
            this.secondTarget);
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 47:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        if (particle.age >= particle.life) {
          this.particles.remove(particle);
          --i;
        }
      }

      // Ends when the last particle has used up its life.
      if (this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 48:
    case 50:
    case 120:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        ++particle.velY;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 49:
      this.posX += this.velX;
      this.posY += this.velY;
      if (this.age >= this.lifetime) {
        // Needs target5. It starts kind 50 at the middle of the target and calls setTarget(2, ...)
        // before finishing.
        BattleScreen.spawnEffect((short) 50, 0, this.target5.x, this.target5.y - this.target5.height / 2,
            this.direction, this.secondTarget);
        this.setTarget(2, this.target5);
        this.onSpawn();
        return;
      }
      break;
    case 51:
      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 54:
      this.updateRings();
      return;
    case 55:
      if (this.target5 != null) {
        this.posX = this.target5.x;
        this.posY = this.target5.y;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 56:
      // At age 3 it moves the target, and its home position, to this effect, unless the target's
      // state is 4.
      if (this.age == 3 && this.target5 != null && this.target5.state != 4) {
        this.target5.x = this.posX;
        this.target5.y = this.posY;
        this.target5.homeX = this.posX;
        this.target5.homeY = this.posY;
      }

      if (this.age >= this.lifetime) {
        // Releases the freeze set up in initByType, if there is a target.
        if (this.target5 != null) {
          this.target5.frozen = false;
        }
        this.onSpawn();
        return;
      }
      break;
    case 59:
      this.updateShower();
      return;
    case 60:
    case 107:
      for (int i = 0; i < this.particles.size(); ++i) {
        ((Particle) this.particles.get(i)).tick();
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 62:
      // Adds a piece on odd ages up to lifetime - 20. The first piece takes frame 0, the last
      // frame 2 and the rest frame 1.
      if (this.age <= this.lifetime - 20 && this.age % 2 == 1) {
        Particle particle = new Particle(this.posX, this.posY);
        if (this.age == 1) {
          particle.frame = 0;
        } else if (this.age == this.lifetime - 20) {
          particle.frame = 2;
        } else {
          particle.frame = 1;
        }

        this.particles.add(particle);
      }

      this.posX += this.velX;
      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 69:
    case 83:
      // Finishes on the frameTime timer set up in setup, not on age. The particles keep moving on
      // the same tick.
      if (PirateWarCanvas.frameTime - this.startTime >= this.shortTag) {
        this.onSpawn();
      }

      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        // Each particle bounces between y 0 and -30 relative to the target: velY flips when the
        // particle passes a bound while still moving outward.
        if ((particle = (Particle) this.particles.get(i)).velY > 0 && particle.y >= 0
            || particle.velY < 0 && particle.y <= -30) {
          particle.velY = -particle.velY;
        }

        particle.y += particle.velY;
      }

      return;
    case 70:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        if ((particle = (Particle) this.particles.get(i)).velY > 0 && particle.y >= 0
            || particle.velY < 0 && particle.y <= -30) {
          particle.velY = -particle.velY;
        }

        particle.y += particle.velY;
      }

      // Moves target5 to the spawn point that spawnBurst saved.
      if (this.age == 30) {
        this.target5.x = this.leftBound;
        this.target5.y = this.frameCount;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 73:
    case 74:
      // Each variant slides one end along x and the other along y by scale px per age.
      if (this.variant == 3) {
        this.posX += this.scale;
        this.frameCount += this.scale;
      } else if (this.variant == 0) {
        this.leftBound -= this.scale;
        this.posY += this.scale;
      } else if (this.variant == 1) {
        this.posX -= this.scale;
        this.frameCount -= this.scale;
      } else if (this.variant == 2) {
        this.leftBound += this.scale;
        this.posY -= this.scale;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 75:
    case 78:
      // Holds still for 10 ages, then moves; tick spawns one spark per age until lifetime + 10.
      if (this.age > 10) {
        this.posX += this.velX;
        this.posY += this.velY;
      }

      if (this.age < this.lifetime + 10) {
        // The loop body runs exactly once per age.
        for (int i = 0; i <= 0; ++i) {
          Particle particle;
          (particle = new Particle(this.posX + MathUtil.nextNonZero(4), this.posY + MathUtil.nextNonZero(4))).frame =
              MathUtil.nextIntBelow(3);
          particle.velY = -1 + MathUtil.nextIntBelow(3);
          particle.velX = MathUtil.nextNonZero(2);
          particle.life = 8 + MathUtil.nextIntBelow(4);
          this.particles.add(particle);
        }
      }

      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        ++particle.velY;
        if (particle.age >= particle.life) {
          this.particles.remove(particle);
          --i;
        }
      }

      if (this.age >= this.lifetime + 10 && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 76:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        if (particle.age >= particle.life) {
          this.particles.remove(particle);
          --i;
        }
      }

      if (this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 79:
      this.posY += this.velY;
      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 84:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        // After its life, a particle shows frame 2 at two ages past it and frame 3 at four, and is
        // removed at six.
        if (particle.age > particle.life) {
          if (particle.age - particle.life == 2) {
            particle.frame = 2;
          }

          if (particle.age - particle.life == 4) {
            particle.frame = 3;
          }

          if (particle.age - particle.life == 6) {
            this.particles.remove(particle);
            --i;
          }
        }
      }

      if (this.particles.size() == 0 && this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 85:
      this.updateCycle();
      return;
    case 88:
      this.posY += this.velY;
      // The effect starts falling at 3 px per age from the first age whose entry is 4 (age 16).
      // After that, velY is no longer 0, so the table is not read past its end.
      if (this.velY == 0 && this.frameSequence[this.age] == 4) {
        this.velY = 3;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 93:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        ++particle.velY;
        if (particle.age >= particle.life) {
          this.particles.remove(particle);
          --i;
        }
      }

      if (this.age > 0 && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 95:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        // Particles rise until they are 60 px above baseY, then jump back to it. This case never
        // calls onSpawn itself.
        if (particle.y < particle.baseY - 60) {
          particle.y = particle.baseY;
        }
      }

      return;
    case 96:
      for (int i = 0; i < this.particles.size(); ++i) {
        Bullet bullet = (Bullet) this.particles.get(i);
        bullet.age++;
        // A bullet moves until its own lifetime ends. It then sticks to the middle of the target's
        // height, and the whole effect finishes once the target is gone, in state 4, or canMove
        // returns true.
        if (bullet.age < bullet.lifetime) {
          bullet.x += bullet.velX;
          bullet.y += bullet.velY;
        } else {
          if (this.target5 != null) {
            bullet.velX = 0;
            bullet.velY = 0;
            bullet.x = this.target5.x;
            bullet.y = this.target5.y - this.target5.height / 2;
          }

          if (this.target5 == null || this.target5.state == 4 || this.target5.canMove()) {
            this.particles.clear();
            this.onSpawn();
          }
        }
      }

      // A separate frameTime timer ends it with a triple burst at each remaining bullet.
      if (PirateWarCanvas.frameTime - this.startTime2 >= this.lifetime2) {
        for (int i = 0; i < this.particles.size(); ++i) {
          Bullet bullet = (Bullet) this.particles.get(i);

          for (int j = 0; j < 3; ++j) {
            // Offsets of (-20, -20), (0, 0) and (20, -20) around the bullet.
            BattleScreen.spawnEffect((short) 4, 0, bullet.x - 20 + j * 20, bullet.y - 20 + j % 2 * 20,
                this.direction, this.secondTarget);
          }
        }

        this.particles.clear();
        this.onSpawn();
        return;
      }
      break;
    case 97:
      this.posX += this.velX;
      this.posY += this.velY;
      // Starts kind 35 on the target at arrival, then lingers 5 more ages.
      if (this.age == this.lifetime && this.target5 != null) {
        BattleScreen.spawnEffect((short) 35, 0, this.target5.x, this.target5.y - this.target5.height / 2,
            this.direction, this.secondTarget);
      }

      if (this.age >= this.lifetime + 5) {
        this.onSpawn();
        return;
      }
      break;
    case 98:
    case 99:
      // A new particle every 3 ages until lifetime - 5. Each lasts 5 ages, so the effect ends
      // shortly after lifetime.
      if (this.age % 3 == 0 && this.age <= this.lifetime - 5) {
        Particle particle = new Particle(this.posX + MathUtil.nextNonZero(30), this.posY + MathUtil.nextNonZero(10));
        this.particles.add(particle);
      }

      if (this.age >= this.lifetime && this.particles.size() == 0) {
        this.onSpawn();
      }

      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle = (Particle) this.particles.get(i);
        particle.age++;
        if (particle.age >= 5) {
          this.particles.remove(particle);
          --i;
        }
      }

      return;
    case 101:
    case 104:
      // Two bursts of randomRange(4, 7) rising particles, at ages 3 and 6.
      if (this.age == 3 || this.age == 6) {
        int count = MathUtil.randomRange(4, 7);

        for (int i = 0; i < count; ++i) {
          Particle particle;
          (particle = new Particle(this.posX + MathUtil.nextNonZero(20), this.posY + MathUtil.nextNonZero(10))).life =
              MathUtil.randomRange(8, 11);
          particle.velY = -MathUtil.randomRange(5, 7);
          this.particles.add(particle);
        }
      }

      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        // Removed one age after their life ends, since the test is strictly greater.
        if (particle.age > particle.life) {
          this.particles.remove(particle);
          --i;
        }
      }

      if (this.particles.size() == 0 && this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 102:
      if (this.target5 != null) {
        if (this.variant == 0) {
          this.posX = this.target5.x + 6;
        } else {
          this.posX = this.target5.x - 6;
        }

        this.posY = this.target5.y - this.target5.height / 2 + 14;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 103:
      // From age 15, pauseTicks is -1, the value several setups use.
      if (this.age == 15) {
        this.pauseTicks = -1;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 106:
      // A target in state 4 is put in state 2 with frame 10, checked every age.
      if (this.target5 != null && this.target5.state == 4) {
        this.target5.state = 2;
        this.target5.frame = 10;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 108:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        // Gravity applies only on even ages, so bubbles sink half as fast as other particles.
        if ((particle = (Particle) this.particles.get(i)).age % 2 == 0) {
          ++particle.velY;
        }

        particle.tick();
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 110:
    case 115:
      this.updateStorm();
      return;
    case 111:
      if (this.target5 != null) {
        this.posX = this.target5.x;
        this.posY = this.target5.y;
      }

      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        // Particle positions are relative to the target. They are dropped once 210 px above it.
        if (particle.y < -210) {
          this.particles.removeAt(i);
          --i;
        }
      }

      if (this.age % 2 == 1) {
        for (int i = 0; i < 3; ++i) {
          Particle particle;
          (particle = new Particle(MathUtil.nextNonZero(20), -5 + MathUtil.nextIntBelow(10))).velY =
              -MathUtil.randomRange(12, 20);
          particle.frame = MathUtil.nextIntBelow(this.iconAlt.frameCount);
          this.particles.add(particle);
        }
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 112:
      // In the last 6 ages, height steps 0, 1, 2 every two ages. Example with lifetime 40: age 34
      // gives 3 - 3 = 0, age 36 gives 1, and age 38 gives 2.
      if (this.age >= this.lifetime - 6) {
        this.height = 3 - (this.lifetime - this.age) / 2;
      } else {
        this.height = 0;
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 113:
      if (this.age == 1) {
        // Starts kind 63 with variant 3, which fixes that effect's row at 3.
        BattleScreen.spawnEffect((short) 63, 3, this.posX, this.posY, this.direction, this.secondTarget);
      }

      // Four arms spiralling out from the centre, in thousandths of a pixel.
      if (this.age < 8) {
        // The four arms are 90 degrees apart and turn 5 degrees per age. Their radius is age *
        // scale across and age * (scale - 4) down. Example with heading 0 and age 3: the first arm
        // is at 15 degrees, with radii of 36 and 24 px scaled by the sine values.
        Particle first;
        (first = new Particle()).x = this.posX * 1000
            + MathUtil.cos(this.heading + this.age * 5) * this.age * this.scale;
        first.y = this.posY * 1000
            + MathUtil.sin(this.heading + this.age * 5) * this.age * (this.scale - 4);
        first.mode = 0;
        first.style = 0;
        this.particles.add(first);
        Particle second;
        (second = new Particle()).x = this.posX * 1000
            + MathUtil.cos(this.heading + 90 + this.age * 5) * this.age * this.scale;
        second.y = this.posY * 1000
            + MathUtil.sin(this.heading + 90 + this.age * 5) * this.age * (this.scale - 4);
        second.mode = 0;
        second.style = 1;
        this.particles.add(second);
        Particle third;
        (third = new Particle()).x = this.posX * 1000
            + MathUtil.cos(MathUtil.normalizeAngle(this.heading + 180 + this.age * 5)) * this.age * this.scale;
        third.y = this.posY * 1000
            + MathUtil.sin(MathUtil.normalizeAngle(this.heading + 180 + this.age * 5)) * this.age * (this.scale - 4);
        third.mode = 0;
        third.style = 2;
        this.particles.add(third);
        Particle fourth;
        (fourth = new Particle()).x = this.posX * 1000
            + MathUtil.cos(MathUtil.normalizeAngle(this.heading + 270 + this.age * 5)) * this.age * this.scale;
        fourth.y = this.posY * 1000
            + MathUtil.sin(MathUtil.normalizeAngle(this.heading + 270 + this.age * 5)) * this.age * (this.scale - 4);
        fourth.mode = 0;
        fourth.style = 3;
        this.particles.add(fourth);
      }

      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle = (Particle) this.particles.get(i);
        particle.age++;
        // On a particle's first age: tile kinds other than 0 and 2 mark it as hit, and it is
        // dropped below. Any other position starts a kind-66 effect there. One particle in six
        // also starts kind 110.
        if (particle.age == 1) {
          if (particle.mode == 0) {
            int tile;
            if ((tile = PirateWarCanvas.tileMap.kindAtPixel(particle.x / 1000, particle.y / 1000)) != 0 && tile != 2) {
              particle.hit = true;
            } else {
              BattleScreen.spawnEffect((short) 66, 1, particle.x / 1000, particle.y / 1000, this.direction,
                  this.secondTarget);
            }
          }

          if (MathUtil.nextIntBelow(6) == 0) {
            BattleScreen.spawnEffect((short) 110, particle.frame, particle.x / 1000, particle.y / 1000, this.direction,
                this.secondTarget);
          }
        }

        // Removed once its image has played at two ages per frame, or at once when hit.
        if (particle.age / 2 >= this.iconAlt.frameCount || particle.hit) {
          this.particles.remove(particle);
          --i;
        }
      }

      if (this.age >= this.lifetime && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 114:
      this.posX += this.velX;
      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 116:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        if (particle.age >= particle.life) {
          this.particles.remove(particle);
          --i;
        }
      }

      // Two sources of sparks: a long-lived one on half of the ages where age % 5 is 1, and a
      // short-lived one whenever age % 4 is 1.
      if (this.age % 5 == 1 && this.age < this.lifetime && MathUtil.nextIntBelow(2) == 0) {
        Particle particle;
        (particle = new Particle()).x = this.posX + MathUtil.nextNonZero(10);
        particle.y = this.posY + MathUtil.nextIntBelow(20);
        particle.velX = MathUtil.nextNonZero(3);
        particle.velY = -MathUtil.randomRange(3, 7);
        particle.life = MathUtil.randomRange(12, 18);
        this.particles.add(particle);
      }

      if (this.age % 4 == 1 && this.age < this.lifetime) {
        Particle particle;
        (particle = new Particle()).x = this.posX + MathUtil.nextNonZero(15);
        particle.y = this.posY + MathUtil.nextIntBelow(20);
        particle.velX = MathUtil.nextNonZero(3);
        particle.velY = -MathUtil.randomRange(3, 7);
        particle.life = MathUtil.randomRange(4, 7);
        this.particles.add(particle);
      }

      if (this.age >= this.lifetime && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 117:
      if (this.age >= this.lifetime) {
        this.onSpawn();
        return;
      }
      break;
    case 119:
      for (int i = 0; i < this.particles.size(); ++i) {
        Particle particle;
        (particle = (Particle) this.particles.get(i)).tick();
        if (particle.age >= particle.life) {
          this.particles.removeAt(i);
          --i;
        }
      }

      // A new trail piece every 3 ages. Its life equals the table length so that draw stays in
      // range.
      if (this.age % 3 == 0 && this.age < this.lifetime) {
        Particle particle;
        (particle = new Particle()).x = this.posX;
        particle.y = this.posY;
        if (this.direction == 0) {
          particle.velX = -6;
        } else {
          particle.velX = 6;
        }

        particle.life = this.frameSequence.length;
        this.particles.add(particle);
      }

      if (this.age >= this.lifetime && this.particles.size() == 0) {
        this.onSpawn();
        return;
      }
      break;
    case 126:
      for (int i = 0; i < this.particles.size(); ++i) {
        Bullet bullet;
        (bullet = (Bullet) this.particles.get(i)).tick();
        if (bullet.age >= bullet.lifetime) {
          this.particles.removeAt(i);
          --i;
        }
      }

      // The phase checks run in the order 2, 1, 0, so each change of phase first takes effect on
      // the next tick. Phase 3 starts once the phase-2 bullet has landed: it adds a rising piece
      // and two kind-108 effects.
      if (this.phase == 2 && this.particles.size() == 0) {
        this.phase = 3;
        Bullet bullet;
        (bullet = new Bullet()).side = 1;
        bullet.lifetime = 8;
        bullet.x = this.posX / 100;
        bullet.y = this.posY / 100;
        bullet.velY = -4;
        this.particles.add(bullet);
        BattleScreen.spawnEffect((short) 108, 7, this.posX / 100 - 4, this.posY / 100, this.direction,
            this.secondTarget);
        BattleScreen.spawnEffect((short) 108, 7, this.posX / 100 + 4, this.posY / 100, this.direction,
            this.secondTarget);
      }

      if (this.phase == 1) {
        // Phase 1 counts height up from 0. At 8 it fires a bullet from just above the owner back
        // to this effect, and marks the owner.
        this.height++;
        if (this.height == 8) {
          this.phase = 2;
          this.innerHeight = this.secondTarget.x;
          this.margin = this.secondTarget.y - 15;
          Bullet bullet = new Bullet();
          int offsetX = this.posX / 100 - this.innerHeight;
          int offsetY = this.posY / 100 - this.margin;
          bullet.side = 0;
          this.fitToRect(offsetX, offsetY, bullet, this.innerHeight, this.margin, this.posX / 100, this.posY / 100);
          this.particles.add(bullet);
          this.secondTarget.marked = true;
        }
      }

      if (this.phase == 0) {
        this.posX += this.velX;
        this.posY += this.velY;
        this.velY += this.scale;
        // Phase 0 ends at the top of the arc, when velY is no longer negative. The effect stops
        // there and starts kind 85 with a duration of 500.
        if (this.velY >= 0) {
          this.velX = 0;
          this.velY = 0;
          this.scale = 6;
          this.phase = 1;
          BattleScreen.spawnEffect((short) 85, 0, this.posX / 100, this.posY / 100, 500, this.direction,
              this.secondTarget);
          this.height = 0;
        }
      }

      if (this.age >= this.lifetime) {
        this.onSpawn();
      }
      break;
    case 127:
      // For the first 3 ages, the owner is held in frame 33 and turned to this effect's direction.
      if (this.age < 4) {
        this.secondTarget.frame = 33;
        int targetX = this.target5.x;
        int ownerX = this.secondTarget.x;
        this.secondTarget.mirror = this.direction;
      }

      this.posX += this.velX;
      this.posY += this.velY;
      if (this.age >= this.lifetime) {
        // Hands the last digit of variant, kept in height, to the next effect, which targets
        // target5.
        if (this.variant >= 10) {
          BattleScreen.spawnEffect((short) 128, this.height, this.posX, this.posY, (byte) 0, this.target5);
        } else {
          BattleScreen.spawnEffect((short) 126, this.height, this.posX, this.posY, (byte) 0, this.target5);
        }

        this.onSpawn();
        return;
      }
      break;
    default:
      break;
    }

  }

  /**
   * Kind 25: trail particles last 3 ages. Variants 2 and 3 add one on even ages before lifetime,
   * and the effect ends once lifetime has passed and the trail is empty.
   */
  private void updateSparks() {
    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle = (Particle) this.particles.get(i);
      ++particle.age;
      if (particle.age >= 3) {
        this.particles.remove(particle);
        --i;
      }
    }

    if (this.age >= this.lifetime) {
      if (this.particles.size() == 0) {
        this.onSpawn();
      }
    } else if ((this.variant == 2 || this.variant == 3) && this.age % 2 == 0) {
      Particle particle = new Particle(this.posX + MathUtil.nextNonZero(15), this.posY + MathUtil.nextNonZero(20));
      this.particles.add(particle);
    }

  }

  /**
   * Kind 37: a trail follows the projectile to the destination. At arrival it calls setTarget(1,
   * ...) and starts either kind 25 (variant 1) or kind 8, plus kind 93.
   */
  private void updateRoll() {
    if (this.age == this.lifetime) {
      this.setTarget(1, this.target5);
      if (this.variant == 1) {
        BattleScreen.spawnEffect((short) 25, 0, this.leftBound, this.frameCount, this.direction, this.secondTarget);
      } else {
        BattleScreen.spawnEffect((short) 8, 0, this.leftBound, this.frameCount, this.direction, this.secondTarget);
      }

      BattleScreen.spawnEffect((short) 93, 2, this.leftBound, this.frameCount, this.direction, this.secondTarget);
    }

    if (this.age >= this.lifetime) {
      if (this.particles.size() == 0) {
        this.onSpawn();
      }
    } else if (this.age > 0) {
      if (this.variant == 1) {
        Particle particle = new Particle(this.posX, this.posY);
        this.particles.add(particle);
      }

      this.posX += this.velX;
      this.posY += this.velY;
    }

    // Aiming happens at age 1, after the first movement step: it targets the middle of target5's
    // height when there is one, then calls fitToSize with scale 14.
    if (this.age == 1) {
      if (this.target5 != null) {
        this.frameCount = this.target5.y - this.target5.height / 2;
      }

      int offsetX = this.leftBound - this.posX;
      int offsetY = this.frameCount - this.posY;
      this.scale = 14;
      this.fitToSize(offsetX, offsetY, null);
      // Two extra ages before arrival, and the arrival check at the top compares against this
      // extended value.
      this.lifetime += 2;
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle = (Particle) this.particles.get(i);
      ++particle.age;
      if (particle.age >= 4) {
        this.particles.remove(particle);
        --i;
      }
    }

  }

  /**
   * Kind 38: a new particle on even ages before lifetime, each lasting 6 ages. The effect ends
   * only after lifetime has passed with none left.
   */
  private void updateSpray() {
    if (this.age < this.lifetime && this.age % 2 == 0) {
      Particle particle;
      (particle = new Particle()).x = this.posX + MathUtil.nextNonZero(20);
      particle.y = this.posY + MathUtil.nextNonZero(20);
      this.particles.add(particle);
    }

    if (this.age > this.lifetime && this.particles.size() == 0) {
      this.onSpawn();
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle = (Particle) this.particles.get(i);
      ++particle.age;
      if (particle.age >= 6) {
        this.particles.remove(particle);
        --i;
      }
    }

  }

  /**
   * Kind 54: rings of points appear at ages 1, 3 and 6. Each ring has more points on a wider
   * ellipse, and each point lasts 3 ages. onSpawn near the top does not stop the rest of this
   * tick.
   */
  private void updateRings() {
    if (this.age >= this.lifetime) {
      this.onSpawn();
    }

    if (this.age == 1) {
      int angle = 0;

      for (int i = 0; i < 8; ++i) {
        // The ellipse radius is 45 px across and 35 px down. cos and sin are divided by 1000 to
        // get pixels.
        Particle particle = new Particle(this.posX + MathUtil.cos(angle) * 45 / 1000,
            this.posY + MathUtil.sin(angle) * 35 / 1000);
        this.particles.add(particle);
        angle += 45;
      }
    }

    if (this.age == 3) {
      int angle = 0;

      for (int i = 0; i < 12; ++i) {
        Particle particle = new Particle(this.posX + MathUtil.cos(angle) * 65 / 1000,
            this.posY + MathUtil.sin(angle) * 45 / 1000);
        this.particles.add(particle);
        angle += 30;
      }
    }

    int spawned = 0;
    if (this.age == 6) {
      int angle = 0;

      // Third ring: 24 points at 15-degree steps. spawned counts every point, so among the
      // variant-1 points that land on tile kind 0 or 2, only those at even positions in the ring
      // also start kind 110.
      for (int i = 0; i < 24; ++i) {
        ++spawned;
        Particle particle = new Particle(this.posX + MathUtil.cos(angle) * 85 / 1000,
            this.posY + MathUtil.sin(angle) * 55 / 1000);
        this.particles.add(particle);
        int tile;
        if (this.variant == 1
            && ((tile = PirateWarCanvas.tileMap.kindAtPixel(particle.x, particle.y)) == 0 || tile == 2)) {
          this.hitParticles.add(particle);
          if (spawned % 2 == 0) {
            BattleScreen.spawnEffect((short) 110, 0, particle.x, particle.y, this.direction, this.secondTarget);
          }
        }

        angle += 15;
      }
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle = (Particle) this.particles.get(i);
      ++particle.age;
      if (particle.age >= 3) {
        this.particles.remove(particle);
        --i;
      }
    }

    // removed counts expiries on this tick, so only every other point expiring on the same tick
    // starts kind 63.
    int removed = 0;

    for (int i = 0; i < this.hitParticles.size(); ++i) {
      Particle particle = (Particle) this.hitParticles.get(i);
      ++particle.age;
      if (particle.age >= 8) {
        if (removed % 2 == 0) {
          BattleScreen.spawnEffect((short) 63, 0, particle.x, particle.y, this.direction, this.secondTarget);
        }

        ++removed;
        this.hitParticles.remove(particle);
        --i;
      }
    }

  }

  /**
   * Kind 30: each time the short lifetime ends, all sparks are dropped. The effect finishes if the
   * frameTime duration has passed; otherwise age restarts at 0 with a new lifetime from
   * randomRange(4, 6) and a fresh set of sparks.
   */
  private void updateRestart() {
    for (int i = 0; i < this.particles.size(); ++i) {
      Spark spark;
      (spark = (Spark) this.particles.get(i)).tick();
      if (this.age >= this.lifetime) {
        this.particles.remove(spark);
        --i;
      }
    }

    if (this.age >= this.lifetime) {
      if (PirateWarCanvas.frameTime - this.startTime2 >= this.lifetime2) {
        this.particles.clear();
        this.onSpawn();
        return;
      }

      this.lifetime = MathUtil.randomRange(4, 6);
      this.age = 0;
      this.spawnSparks(this.scale, this.spreadX, this.spreadY, 0);
    }

  }

  /**
   * Kind 85: the same restart loop as updateRestart, except that new sparks get a colorIndex from
   * a range of 10, which draw uses to choose between images and lines.
   */
  private void updateCycle() {
    for (int i = 0; i < this.particles.size(); ++i) {
      Spark spark;
      (spark = (Spark) this.particles.get(i)).tick();
      if (this.age >= this.lifetime) {
        this.particles.remove(spark);
        --i;
      }
    }

    if (this.age >= this.lifetime) {
      if (PirateWarCanvas.frameTime - this.startTime2 >= this.lifetime2) {
        this.particles.clear();
        this.onSpawn();
        return;
      }

      this.lifetime = MathUtil.randomRange(4, 6);
      this.age = 0;
      this.spawnSparks(this.scale, this.spreadX, this.spreadY, 10);
    }

  }

  /**
   * Kind 29: like updateRoll, but it always leaves a trail and always starts kind 25 at arrival.
   */
  private void updateDrop() {
    if (this.age == this.lifetime) {
      this.setTarget(1, this.target5);
      BattleScreen.spawnEffect((short) 25, 0, this.leftBound, this.frameCount, this.direction, this.secondTarget);
    }

    if (this.age >= this.lifetime) {
      if (this.particles.size() == 0) {
        this.onSpawn();
      }
    } else if (this.age > 0) {
      Particle particle = new Particle(this.posX, this.posY);
      this.particles.add(particle);
      this.posX += this.velX;
      this.posY += this.velY;
    }

    if (this.age == 1) {
      if (this.target5 != null) {
        this.frameCount = this.target5.y - this.target5.height / 2;
      }

      int offsetX = this.leftBound - this.posX;
      int offsetY = this.frameCount - this.posY;
      this.scale = 14;
      this.fitToSize(offsetX, offsetY, null);
      this.lifetime += 2;
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle = (Particle) this.particles.get(i);
      ++particle.age;
      if (particle.age >= 4) {
        this.particles.remove(particle);
        --i;
      }
    }

  }

  /**
   * Kind 27: at arrival it calls setTarget(1, ...) and, with a target, starts kind 19 and kind 93
   * on it, plus kind 108 for variant 2.
   */
  private void updateRise() {
    if (this.age == this.lifetime) {
      this.setTarget(1, this.target5);
      if (this.target5 != null) {
        // The variant is 0 only when arrival happens before age 3.
        BattleScreen.spawnEffect((short) 19, this.age / 3 == 0 ? 0 : 1, this.target5.x,
            this.target5.y - this.target5.height / 2, this.direction, this.secondTarget);
        BattleScreen.spawnEffect((short) 93, 0, this.target5.x, this.target5.y - this.target5.height / 2,
            this.direction, this.secondTarget);
        if (this.variant == 2) {
          BattleScreen.spawnEffect((short) 108, 6, this.target5.x, this.target5.y - this.target5.height / 2,
              this.direction, this.secondTarget);
        }
      }
    }

    if (this.age >= this.lifetime) {
      if (this.particles.size() == 0) {
        this.onSpawn();
      }
    } else {
      // Variant 2 leaves twin trail points 16 px above and below the path.
      if (this.variant == 2) {
        Particle upper = new Particle(this.posX, this.posY - 16);
        this.particles.add(upper);
        Particle lower = new Particle(this.posX, this.posY + 16);
        this.particles.add(lower);
      }

      this.posX += this.velX;
      this.posY += this.velY;
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle = (Particle) this.particles.get(i);
      ++particle.age;
      if (particle.age >= 3) {
        this.particles.remove(particle);
        --i;
      }
    }

  }

  /**
   * Kind 59: pieces fall with 1 px per age of gravity until their age reaches style, then stop. A
   * piece that stops on any tile kind other than 0 or 2 gets age 100, which removes it.
   */
  private void updateShower() {
    if (this.age == 10) {
      this.pauseTicks = -1;
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle;
      (particle = (Particle) this.particles.get(i)).tick();
      if (particle.age < particle.style) {
        ++particle.velY;
      } else if (particle.age == particle.style) {
        particle.velX = 0;
        particle.velY = 0;
        int tile;
        if ((tile = PirateWarCanvas.tileMap.kindAtPixel(particle.x, particle.y)) != 0 && tile != 2) {
          particle.age = 100;
        }
      }

      // Age 100 is the removal marker set above.
      if (particle.age >= 100 || particle.age >= particle.life) {
        this.particles.remove(particle);
        --i;
      }
    }

    if (this.age >= this.lifetime) {
      this.onSpawn();
    }

  }

  /**
   * Kinds 110 and 115: debris like updateShower. In kind 110, half of the pieces with frame 2 or 3
   * that stop on tile kind 0 or 2 switch to the iconAlt image and play through it before their
   * life ends.
   */
  private void updateStorm() {
    if (this.age == 10) {
      this.pauseTicks = -1;
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle;
      (particle = (Particle) this.particles.get(i)).tick();
      if (particle.altFlag == 1) {
        if (particle.age > particle.life - 2) {
          // Counts the switched piece through frames 0 to 2 in its last ages, and keeps it within
          // 0 to 2.
          particle.frame = 2 - (particle.life - particle.age);
        }

        if (particle.frame > 2 || particle.frame < 0) {
          particle.frame = 2;
        }
      }

      if (particle.age < particle.style) {
        ++particle.velY;
      } else if (particle.age == particle.style) {
        particle.velX = 0;
        particle.velY = 0;
        int tile;
        if ((tile = PirateWarCanvas.tileMap.kindAtPixel(particle.x, particle.y)) != 0 && tile != 2) {
          particle.age = 100;
        } else if (this.animFrame != 115 && MathUtil.nextIntBelow(2) == 0
            && (particle.frame == 2 || particle.frame == 3)) {
          particle.altFlag = 1;
          particle.frame = 0;
        }
      }

      if (particle.age >= 100 || particle.age >= particle.life) {
        this.particles.remove(particle);
        --i;
      }
    }

    // Finishes once lifetime has passed with no pieces left, or at age 80 whatever remains.
    if (this.age >= this.lifetime && this.particles.size() == 0 || this.age >= 80) {
      this.onSpawn();
    }

  }

  /**
   * Kind 23: until arrival it drops three trail specks per age, which fall 2 px per age and last 4
   * ages. At arrival it starts kind 1 at the destination.
   */
  private void updateSwarm() {
    if (this.age <= this.lifetime) {
      for (int i = 0; i < 3; ++i) {
        Particle particle;
        (particle = new Particle(this.posX + MathUtil.nextNonZero(4), this.posY + MathUtil.nextNonZero(4))).age = MathUtil
            .nextIntBelow(3);
        this.particles.add(particle);
      }

      this.posX += this.velX;
      this.posY += this.velY;
    }

    if (this.age == this.lifetime) {
      BattleScreen.spawnEffect((short) 1, 0, this.leftBound, this.frameCount, this.direction, this.secondTarget);
    }

    if (this.age >= this.lifetime && this.particles.size() == 0) {
      this.onSpawn();
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle = (Particle) this.particles.get(i);
      particle.y += 2;
      ++particle.age;
      if (particle.age >= 4) {
        this.particles.remove(particle);
        --i;
      }
    }

  }

  /**
   * Kind 22: it drifts for 5 ages, stops, and at age 10 takes up heading and speed and starts
   * steering at target5. After onRemove clears running, it finishes when the trail is empty and
   * leaves a kind-91 effect.
   */
  private void updateSpin() {
    if (this.running) {
      if (this.age % 2 == 0) {
        for (int i = 0; i < 3; ++i) {
          Particle particle;
          (particle = new Particle(this.posX + MathUtil.nextNonZero(4), this.posY + MathUtil.nextNonZero(4))).age =
              MathUtil.nextIntBelow(3);
          this.particles.add(particle);
        }
      }

      if (this.age <= 5) {
        this.posX += this.velX;
        this.posY += this.velY;
      }

      if (this.age == 5) {
        this.velX = 0;
        this.velY = 0;
      }

      if (this.age == 10) {
        this.lifetime = 60;
        this.scale = 10000;
        this.facing = 2;
        MovingObject self = this;
        this.heading = 0;
        // Heading 180 for direction 0 and 0 for direction 2. Other directions keep 0.
        switch (self.direction) {
        case 0:
          self.heading = 180;
          break;
        case 2:
          self.heading = 0;
          break;
        default:
          break;
        }

        self.speed = 4096;
        self.velX = 0;
        self.velY = 0;
        self.hits = 0;
        // If cos(0) is 1000, deltaX = 4096 * 1000 >> 10 = 4000. Shifting by 10 divides by 1024.
        self.deltaX = self.speed * MathUtil.cos(self.heading) >> 10;
        self.deltaY = self.speed * MathUtil.sin(self.heading) >> 10;
      }

      if (this.age >= 10) {
        this.steerToward(this.target5, 0);
      }
    } else if (this.particles.size() == 0) {
      this.onSpawn();
      BattleScreen.spawnEffect((short) 91, 0, this.posX, this.posY, this.direction, this.secondTarget);
    }

    for (int i = 0; i < this.particles.size(); ++i) {
      Particle particle = (Particle) this.particles.get(i);
      particle.y += 2;
      ++particle.age;
      if (particle.age >= 6) {
        this.particles.remove(particle);
        --i;
      }
    }

  }

  /**
   * Kind 22 is allowed to wind down through updateSpin; every other kind finishes at once.
   */
  public final void onRemove() {
    if (this.animFrame == 22) {
      this.running = false;
    } else {
      this.onSpawn();
    }
  }

  /**
   * Marks the effect finished and sets age to -1. Any code that runs after it in the same tick
   * sees age -1.
   */
  public final void onSpawn() {
    this.finished = true;
    this.age = -1;
  }

  /**
   * Launch speeds in hundredths of a pixel. Variant 1 adds 50 to each minimum and 100 to each
   * maximum, so velY comes from -randomRange(750, 1100) instead of -randomRange(700, 1000).
   */
  private void randomizeVelocity() {
    int boost = 0;
    if (this.variant == 1) {
      boost = 50;
    }

    this.velX = MathUtil.randomSigned(boost + 150, 400 + (boost << 1));
    this.velY = -MathUtil.randomRange(boost + 700, 1000 + (boost << 1));
  }

  /**
   * Builds four spark pairs around the centre in innerHeight and margin, in thousandths. Each
   * spark runs from length + gap out to gap from the centre and moves outward at speed, with sin
   * and cos scaled by 1000.
   */
  private void spawnSparks(int baseSpeed, int minLength, int maxLength, int colorRange) {
    // A finished effect still holding sparks starts from an empty list.
    if (this.age == -1) {
      this.particles.clear();
    }

    this.colors = new int[4];
    // randomRange needs a maximum above the minimum, so an empty length range is widened by 1.
    if (maxLength <= minLength) {
      maxLength = minLength + 1;
    }

    for (int i = 0; i < 4; ++i) {
      if (MathUtil.nextIntBelow(2) == 0) {
        this.colors[i] = palette[this.paletteIndex][MathUtil.nextIntBelow(3)];
      } else {
        this.colors[i] = palette[this.paletteIndex][2];
      }
    }

    // Each quadrant gets a spark and a second one pointing the opposite way.
    for (int i = 0; i < 4; ++i) {
      Spark spark = new Spark();
      // Pair i covers degrees 5 + 45i to 40 + 45i, so the four first sparks span 5 to 175 degrees.
      int minAngle = 5 + i * 45;
      int maxAngle;
      if ((maxAngle = 45 + i * 45 - 5) <= minAngle) {
        maxAngle = minAngle + 1;
      }

      // Example: length 15 and gap 20 put the spark's far end 35 units and its near end 20 units
      // from the centre, each multiplied by the sine value.
      int length = MathUtil.randomRange(minLength, maxLength);
      int speed = MathUtil.randomRange(baseSpeed, baseSpeed + 3);
      int angle = MathUtil.randomRange(minAngle, maxAngle);
      int gap = MathUtil.randomRange(13, 23);
      boolean doubled = MathUtil.nextIntBelow(4) == 0;
      int normAngle = MathUtil.normalizeAngle(angle % 360);
      spark.setup(this.innerHeight - MathUtil.sin(normAngle) * (length + gap),
          this.margin - MathUtil.cos(normAngle) * (length + gap),
          this.innerHeight - MathUtil.sin(normAngle) * gap,
          this.margin - MathUtil.cos(normAngle) * gap,
          MathUtil.sin(normAngle) * speed, MathUtil.cos(normAngle) * speed, doubled);
      if (colorRange > 0) {
        spark.colorIndex = MathUtil.nextIntBelow(colorRange);
      }

      this.particles.add(spark);
      Spark opposite = new Spark();
      // The opposite spark points roughly 180 degrees away, offset by a small random amount from
      // randomSigned(2, 5).
      int oppositeAngle = MathUtil.normalizeAngle((normAngle + (180 + MathUtil.randomSigned(2, 5))) % 360);
      opposite.setup(this.innerHeight - MathUtil.sin(oppositeAngle) * (length + gap),
          this.margin - MathUtil.cos(oppositeAngle) * (length + gap),
          this.innerHeight - MathUtil.sin(oppositeAngle) * gap,
          this.margin - MathUtil.cos(oppositeAngle) * gap,
          MathUtil.sin(oppositeAngle) * speed, MathUtil.cos(oppositeAngle) * speed, doubled);
      if (colorRange > 0) {
        opposite.colorIndex = MathUtil.nextIntBelow(colorRange);
      }

      this.particles.add(opposite);
    }

  }

  /**
   * Kinds 69 and 70: the particles start at random heights above the target. The spawn point is
   * saved in leftBound and frameCount, and the effect moves onto target5, which must not be null.
   */
  private void spawnBurst(int count) {
    this.icon = new FrameImage(179, 54, 25);

    for (int i = 0; i < count; ++i) {
      Particle particle;
      (particle = new Particle()).y = -MathUtil.nextIntBelow(30);
      particle.velY = MathUtil.randomSigned(3, 8);
      particle.frame = 3 + MathUtil.nextIntBelow(3);
      this.particles.add(particle);
    }

    this.leftBound = this.posX;
    this.frameCount = this.posY;
    this.posX = this.target5.x;
    this.posY = this.target5.y;
  }

  /**
   * Chips for kinds 59, 107, 110 and 115. lifetime is reassigned more than once; the value left by
   * the kind's own branch is the one that counts. style is the age at which a chip stops falling.
   */
  private void spawnDebris() {
    this.lifetime = MathUtil.randomRange(24, 40);
    this.icon = new FrameImage(139, 10, 10);
    int count = MathUtil.randomRange(4, 8);
    this.lifetime = MathUtil.randomRange(34, 60);
    if (this.animFrame == 107) {
      this.icon = new FrameImage(162, 10, 20);
      count = MathUtil.randomRange(3, 5);
      this.lifetime = MathUtil.randomRange(10, 16);
    } else if (this.animFrame == 110) {
      this.icon = new FrameImage(227, 10, 10, 4);
      this.iconAlt = new FrameImage(226, 13, 11, 3);
      this.lifetime = MathUtil.randomRange(34, 60);
    } else if (this.animFrame == 115) {
      count = MathUtil.randomRange(10, 14);
      this.icon = new FrameImage(262, 20, 15);
      this.iconAlt = new FrameImage(261, 61, 33);
      this.lifetime = MathUtil.randomRange(104, 130);
    }

    for (int i = 0; i < count; ++i) {
      Particle particle = new Particle();
      particle.x = this.posX + MathUtil.nextNonZero(5);
      particle.y = this.posY + MathUtil.nextNonZero(7);
      particle.frame = MathUtil.nextIntBelow(this.icon.frameCount);
      particle.style = MathUtil.randomRange(12, 16);
      particle.mode = MathUtil.nextIntBelow(2);
      particle.velY = MathUtil.randomSigned(2, 5) - 6;
      particle.velX = MathUtil.nextIntBelow(5);
      if (this.animFrame == 110) {
        particle.frame = MathUtil.nextIntBelow(4);
      } else if (this.animFrame == 115) {
        // Kind 115 lifts each chip 15 px, gives the first one frame 3, and gives each chip a life
        // of its stop age plus randomRange(70, 100).
        particle.y -= 15;
        if (i == 0) {
          particle.frame = 3;
        } else {
          particle.frame = MathUtil.nextIntBelow(3);
        }

        particle.style = MathUtil.randomRange(8, 12);
        particle.life = particle.style + MathUtil.randomRange(70, 100);
        particle.velX = 1 + MathUtil.nextIntBelow(5);
        this.pauseTicks = -1;
      } else if (this.animFrame == 107) {
        particle.mode = MathUtil.nextIntBelow(2);
        particle.velY = MathUtil.randomSigned(2, 5);
        particle.velX = MathUtil.randomRange(2, 5);
      }

      // Even-numbered chips go left.
      if (i % 2 == 0) {
        particle.velX = -particle.velX;
      }

      this.particles.add(particle);
    }

  }

  /**
   * Kind 60: randomRange(5, 9) chips spread around the point, with variant choosing the chip and
   * flash images. Variant 1 uses fewer chips and a shorter lifetime.
   */
  private void spawnScatter() {
    this.lifetime = MathUtil.randomRange(10, 14);
    int count = MathUtil.randomRange(5, 9);
    if (this.variant == 1) {
      count = MathUtil.randomRange(3, 7);
      this.lifetime = MathUtil.randomRange(6, 10);
      this.iconAlt = new FrameImage(79, 25, 25);
      this.icon = new FrameImage(142, 10, 10);
    } else if (this.variant == 2) {
      this.iconAlt = new FrameImage(87, 35, 35, 28, 28);
      this.icon = new FrameImage(214, 8, 8);
    } else {
      this.iconAlt = new FrameImage(141, 50, 54, 36, 39);
      this.icon = new FrameImage(142, 10, 10);
    }

    for (int i = 0; i < count; ++i) {
      Particle particle;
      (particle = new Particle()).x = this.posX + MathUtil.nextNonZero(20);
      particle.y = this.posY + MathUtil.nextNonZero(20);
      particle.frame = MathUtil.nextIntBelow(this.icon.frameCount);
      particle.mode = MathUtil.nextIntBelow(2);
      particle.velY = MathUtil.randomSigned(1, 4);
      particle.velX = MathUtil.randomRange(1, 4);
      if (i % 2 == 0) {
        particle.velX = -particle.velX;
      }

      this.particles.add(particle);
    }

  }

  private void spawnSmoke() {
    this.icon = new FrameImage(27, 24, 32);
    this.lifetime = 10;
    // On low graphics, variants 4 and up fall back to variant 0.
    if (PirateWarCanvas.lowGraphic && this.variant >= 4) {
      this.variant = 0;
    }

    if (this.variant == 1) {
      this.icon = new FrameImage(99, 32, 32);
      this.iconAlt = new FrameImage(138, 62, 64, 47, 48);
      this.lifetime = 14;
    } else if (this.variant == 2) {
      this.icon = new FrameImage(225, 24, 32);
    } else if (this.variant == 3) {
      this.icon = new FrameImage(85, 34, 34, 28, 28);
    } else if (this.variant >= 4 && this.variant <= 7) {
      // Variants 4 to 7 pick grid row 0 to 3 through height.
      this.height = this.variant - 4;
      this.icon = new FrameImage(273, 24, 32, 3);
    } else if (this.variant == 8) {
      this.icon = new FrameImage(273, 24, 32, 3);
    }

    for (int i = 0; i < 3; ++i) {
      Particle particle = new Particle(this.posX + MathUtil.nextNonZero(15), this.posY + MathUtil.nextNonZero(15));
      this.particles.add(particle);
    }

  }

  /**
   * Kind 50: ten sparks thrown upward around the point, each with a random starting age. The
   * kind-50 draw shows each spark with iconAlt or overlay depending on its frame.
   */
  private void spawnOrbs() {
    this.icon = new FrameImage(113, 25, 25);
    this.iconAlt = new FrameImage(52, 5, 5);
    this.lifetime = 16;
    this.facing = 2;

    for (int i = 0; i < 10; ++i) {
      Particle particle;
      (particle = new Particle(this.posX + MathUtil.nextNonZero(3), this.posY + MathUtil.nextNonZero(3))).velX =
          MathUtil.nextNonZero(5);
      particle.velY = -5 + MathUtil.nextNonZero(5);
      particle.age = MathUtil.nextIntBelow(4);
      this.particles.add(particle);
    }

  }

  /**
   * Kind 93: on low graphics it finishes without particles. Variant chooses the speck image, and
   * each speck takes a random frame from it.
   */
  private void spawnDust() {
    if (PirateWarCanvas.lowGraphic) {
      this.onSpawn();
    } else {
      if (this.variant == 2) {
        this.icon = new FrameImage(110, 5, 5);
      } else if (this.variant == 1) {
        this.icon = new FrameImage(52, 5, 5);
      } else {
        this.icon = new FrameImage(54, 5, 5);
      }

      int count = MathUtil.randomRange(4, 7);

      for (int i = 0; i < count; ++i) {
        Particle particle;
        (particle = new Particle(this.posX + MathUtil.nextNonZero(5), this.posY + MathUtil.nextNonZero(5))).velX =
            MathUtil.randomSigned(1, 5);
        // Upward speed of -7 + randomRange(1, 4).
        particle.velY = -7 + MathUtil.randomRange(1, 4);
        particle.life = MathUtil.randomRange(10, 14);
        particle.frame = MathUtil.nextIntBelow(this.icon.frameCount);
        this.particles.add(particle);
      }

    }
  }

  /**
   * Kind 32: the effect starts 150 px above the point and falls 30 px per age, carrying one column
   * particle with it. tick stops the fall at age 5.
   */
  private void spawnWave() {
    this.lifetime = 15;
    this.icon = new FrameImage(66, 15, 55, 1);
    this.iconAlt = new FrameImage(67, 3, 25, 1);
    this.posY -= 150;
    this.velY = 30;
    Particle particle;
    (particle = new Particle(this.posX, this.posY)).velY = this.velY;
    particle.mode = 1;
    particle.frame = 0;
    particle.life = 10;
    this.particles.add(particle);
  }

  /**
   * Kind 31: ten rising bits start around the point. tick adds the column at age 6 and launches
   * upward at age 8.
   */
  private void spawnStars() {
    this.lifetime = 15;
    this.icon = new FrameImage(66, 15, 55, 1);
    this.iconAlt = new FrameImage(67, 3, 25, 1);

    for (int i = 0; i < 10; ++i) {
      Particle particle;
      (particle = new Particle(this.posX + MathUtil.nextNonZero(20), this.posY - MathUtil.nextIntBelow(30) + 10)).velY =
          -2 - MathUtil.nextIntBelow(4);
      particle.mode = 0;
      particle.frame = MathUtil.nextIntBelow(this.iconAlt.frameCount);
      particle.life = MathUtil.randomRange(12, 20);
      this.particles.add(particle);
    }

  }

  /**
   * Kind 84: four drops. Even-numbered ones drift left and odd ones right, by a random amount from
   * nextNonZero(2).
   */
  private void spawnSpray() {
    this.icon = new FrameImage(199, 30, 16);
    this.lifetime = 10;

    for (int i = 0; i < 4; ++i) {
      Particle particle = new Particle();
      particle.x = this.posX + MathUtil.nextNonZero(10);
      particle.y = this.posY + MathUtil.nextNonZero(5);
      // velX base is -2 for even i and -2 + 4 = 2 for odd i.
      particle.velX = -2 + (i % 2 << 2) + MathUtil.nextNonZero(2);
      particle.velY = -1 + MathUtil.nextNonZero(3);
      particle.frame = MathUtil.nextIntBelow(2);
      particle.life = MathUtil.randomRange(6, 10);
      this.particles.add(particle);
    }

  }

  /**
   * Kind 83: the same bouncing pieces as spawnBurst, but posX and posY stay put. tick ends the
   * effect on a frameTime timer of 1000.
   */
  private void spawnRipple() {
    this.startTime = PirateWarCanvas.frameTime;
    this.icon = new FrameImage(179, 54, 25);
    this.iconAlt = new FrameImage(121, 32, 32);
    this.shortTag = 1000;

    for (int i = 0; i < 3; ++i) {
      Particle particle;
      (particle = new Particle()).y = -MathUtil.nextIntBelow(30);
      particle.velY = MathUtil.randomSigned(3, 8);
      particle.frame = 3 + MathUtil.nextIntBelow(3);
      this.particles.add(particle);
    }

  }

  /**
   * Kind 76: randomRange(25, 40) specks. Each takes one of two images by frame and lives
   * randomRange(20, 30) ages. tick ends the effect when none are left.
   */
  private void spawnSpeck() {
    this.icon = new FrameImage(51, 9, 9);
    this.iconAlt = new FrameImage(52, 5, 5);
    int count = MathUtil.randomRange(25, 40);

    for (int i = 0; i < count; ++i) {
      Particle particle;
      (particle = new Particle(this.posX + MathUtil.nextNonZero(6), this.posY + MathUtil.nextNonZero(6))).life =
          MathUtil.randomRange(20, 30);
      particle.velX = MathUtil.randomSigned(1, 6);
      particle.velY = MathUtil.randomSigned(1, 6);
      particle.frame = MathUtil.nextIntBelow(3);
      this.particles.add(particle);
    }

  }

  /**
   * Kind 108: bubbles with a random frame and mode. Gravity in tick applies only on even ages.
   */
  private void spawnBubbles() {
    this.lifetime = MathUtil.randomRange(12, 18);
    this.iconAlt = new FrameImage(220, 9, 9, 4);
    this.icon = new FrameImage(221, 5, 5, 4);
    int count = MathUtil.randomRange(8, 12);

    for (int i = 0; i < count; ++i) {
      Particle particle;
      (particle = new Particle()).x = this.posX + MathUtil.nextNonZero(3);
      particle.y = this.posY + MathUtil.nextNonZero(5);
      particle.frame = MathUtil.nextIntBelow(4);
      particle.mode = MathUtil.nextIntBelow(3);
      particle.velY = MathUtil.randomSigned(1, 4) - 5;
      particle.velX = MathUtil.nextIntBelow(6);
      if (i % 2 == 0) {
        particle.velX = -particle.velX;
      }

      this.particles.add(particle);
    }

  }

  /**
   * Kind 105 uses a fixed screen position: the x is set from Screen.width and y is 40. draw adds
   * Page.sharedResource.x to each chip.
   */
  private void spawnRain() {
    if (this.variant == 0) {
      this.posX = Screen.width / 2 - 60;
    } else {
      this.posX = Screen.width / 2 + 100;
    }

    this.posY = 40;
    this.lifetime = MathUtil.randomRange(16, 22);
    this.icon = new FrameImage(139, 10, 10);
    int count = MathUtil.randomRange(5, 9);

    for (int i = 0; i < count; ++i) {
      Particle particle;
      (particle = new Particle()).x = this.posX + MathUtil.nextNonZero(5);
      particle.y = this.posY + MathUtil.nextNonZero(7);
      particle.frame = MathUtil.nextIntBelow(this.icon.frameCount);
      particle.mode = MathUtil.nextIntBelow(2);
      particle.velY = -MathUtil.randomRange(6, 9);
      particle.velX = MathUtil.randomRange(1, 4);
      if (i % 2 == 0) {
        particle.velX = -particle.velX;
      }

      this.particles.add(particle);
    }

  }

  /**
   * Kind 104: six rising particles at the same fixed screen position as spawnRain. Bursts are
   * added at ages 3 and 6.
   */
  private void spawnWaveBeam() {
    if (this.variant == 0) {
      this.posX = Screen.width / 2 - 60;
    } else {
      this.posX = Screen.width / 2 + 100;
    }

    this.posY = 40;
    this.icon = new FrameImage(204, 7, 7);
    this.lifetime = 12;

    for (int i = 0; i < 6; ++i) {
      Particle particle;
      (particle = new Particle(this.posX + MathUtil.nextNonZero(30), this.posY + MathUtil.nextNonZero(10))).life = MathUtil
          .randomRange(8, 11);
      particle.velY = -MathUtil.randomRange(5, 7);
      this.particles.add(particle);
    }

  }

  /**
   * Kind 103: twenty entries, with lifetime set to their count, so draw stays in range.
   */
  private void initBeam() {
    this.icon = new FrameImage(210, 63, 75, 44, 52);
    int[] sequence = new int[] { 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0 };
    this.frameSequence = sequence;
    this.lifetime = this.frameSequence.length;
  }

  /**
   * Kind 102: placed 6 px right of the target for variant 0 and 6 px left otherwise, 14 px below
   * the middle of its height. tick keeps it there.
   */
  private void initStrike() {
    this.icon = new FrameImage(207, 14, 14);
    this.iconAlt = new FrameImage(78, 22, 28);
    this.lifetime = 30;
    if (this.target5 != null) {
      if (this.variant == 0) {
        this.posX = this.target5.x + 6;
      } else {
        this.posX = this.target5.x - 6;
      }

      this.posY = this.target5.y - this.target5.height / 2 + 14;
    }

  }

  /**
   * Kind 101: four particles now and more at ages 3 and 6. draw places them relative to target5
   * and skips them when it is null.
   */
  private void initCharge() {
    this.icon = new FrameImage(204, 7, 7);
    this.lifetime = 12;

    for (int i = 0; i < 4; ++i) {
      Particle particle;
      (particle = new Particle(this.posX + MathUtil.nextNonZero(20), this.posY + MathUtil.nextNonZero(10))).life = MathUtil
          .randomRange(8, 11);
      particle.velY = -MathUtil.randomRange(5, 7);
      this.particles.add(particle);
    }

  }

  /**
   * Kind 97: needs target5. fitToSize receives the offset to its feet with scale 18, and draw
   * alternates the two images every age.
   */
  private void initLink() {
    this.scale = 18;
    this.fitToSize(this.target5.x - this.posX, this.target5.y - this.posY, null);
    this.icon = new FrameImage(10, 40, 47);
    this.iconAlt = new FrameImage(183, 20, 54);
  }

  /**
   * Kind 96: with a target, a single bullet is aimed from 25 px above the effect to the middle of
   * the target's height, adjusted by the target's elevation. Without a target, removed is set and
   * nothing is built.
   */
  private void spawnFlare() {
    if (this.target5 != null) {
      this.posY -= 25;
      this.scale = 16;
      this.icon = new FrameImage(188, 9, 16);
      Bullet bullet = new Bullet();
      Bullet aimed = this.fitToRect(this.target5.x - this.posX,
          this.target5.y - this.target5.height / 2 - (this.posY - this.target5.elevation), bullet, this.posX, this.posY,
          this.target5.x, this.target5.y - this.target5.height / 2);
      this.particles.add(aimed);
      return;
    }

    this.removed = true;
  }

  /**
   * Drops the palette. cinitclone must run again before any spark effect is built.
   */
  public static void clears() {
    palette = null;
  }
}
