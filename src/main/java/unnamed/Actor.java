/*
 * Models one on-screen game character: its position and movement goal, combat numbers, the part
 * ids it wears, and lists of effects and missiles attached to it. Each frame, tick() advances
 * timers, position, effects, missiles, health drain and the death arc. updateAnimation() or
 * updateAI() then chooses a frame index from the stand, walk or animator sequences. Drawing goes
 * through renderFull(), which layers the shadow or ridden mob, back effects, body parts, front
 * effects and missiles. The body is built by looking up each part slot's offsets in the shared
 * static partOffsets table for that frame. The static tables are filled by cinitclone() and
 * emptied by clears(), so they must be filled again before any actor is drawn.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.HashStore;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

/**
 * Base character type whose hooks (render, onSkillAttempt, onSkillHit, onIdle, setTarget,
 * onTimeout and the others with empty bodies) do nothing here and are filled in by subclasses;
 * getKind() returns 1 here and is a separate overridable value from the kind field.
 */
public class Actor extends GameHud {
    public String title = "";
    public String name = "";
    /**
     * Chat text waiting to be shown; the next updateNameTag() turns it into the speech bubble and
     * sets this back to null, so it is shown once.
     */
    public String pendingChat = null;
    public String menuLabel = "";
    public static String[] labels;
    public static int counter;
    public short typeId;
    public short extraId;
    public short npcCode;
    public short idleSkillId;
    /**
     * Frame lists indexed by the state value, read only by updateStateAnimation(); when null that
     * method only advances animTick.
     */
    public int[][] stateFrames;
    public int[] frameData;
    public short[] shortData;
    public int[] intData;
    /**
     * Part ids for the seven drawing slots; -1 means the slot is empty, because getPartSprite()
     * only looks up ids that are 0 or above.
     */
    public short headPart = -1;
    public short bodyPart = -1;
    public short legPart = -1;
    public short weaponPart = -1;
    public short hairPart = -1;
    public short hatPart = -1;
    public short offhandPart = -1;
    /**
     * Snapshot of the real outfit taken in applyEquipment(); restoreSavedParts() copies it back
     * when a transforming effect ends or the actor is reset. Weapon and hat are not part of the
     * snapshot.
     */
    private short savedHeadPart = -1;
    private short savedBodyPart = -1;
    private short savedLegPart = -1;
    private short savedHairPart = -1;
    public int x;
    public int y;
    /**
     * Subtracted from x wherever renderFull() draws shadow, effects and body, so the sprite can
     * sit sideways from the logical position.
     */
    public int drawOffsetX;
    /**
     * Current hop height in pixels, subtracted from y when drawing; updateRecoil() lets it fall
     * back to 0.
     */
    public int bounceHeight;
    /**
     * Float bob while riding a mob, in tenths of a pixel: renderFull() and mob.follow() both
     * divide it by 10. updateCompanion() keeps it roughly between -50 and 0.
     */
    public int floatOffset;
    public int floatSpeed;
    public int velocityX;
    public int velocityY;
    public int halfWidth;
    public int height;
    /**
     * Horizontal step per tick; also the arrival tolerance, since steering stops once a target
     * axis is within this many pixels.
     */
    public int speed;
    /**
     * Step used for vertical moves in place of speed while isAggressiveOnView() is true.
     */
    public int verticalSpeed;
    public int attackPower;
    public int defense;
    public int frame;
    /**
     * Point the steering methods move towards; stopping code sets it to the current position so
     * that no further step is taken.
     */
    public int targetX;
    public int targetY;
    /**
     * Place updateTarget() sends the actor back to when returnTimer reaches exactly 0.
     */
    public int homeX;
    public int homeY;
    public int spawnX;
    public int spawnY;
    /**
     * Its sign picks the wander side in updateAI(): negative values move the actor towards larger
     * x and remove it past the right edge, positive values do the reverse.
     */
    public int driftDirection;
    public int moveRange;
    public int experience;
    public int maxExperience;
    public int gold;
    public int honor;
    /**
     * Pending horizontal shove in pixels; applyKnockback() applies it and halves it each call
     * until it is 0.
     */
    public int knockback;
    public int kills;
    public int deaths;
    /**
     * Width of the top-right info panel; updateNameWidth() sizes it from the name with a minimum
     * of 74.
     */
    private int panelWidth = 60;
    public int nameWidth;
    /**
     * Countdown decremented by tick() while it is 0 or more, so it stops at -1; updateTarget()
     * reacts only on the single tick it equals 0. reset() sets -1 to turn it off.
     */
    public int returnTimer = 0;
    private int walkTick;
    public int displayNumber;
    public int killCount = 0;
    public int deathX;
    public int deathY;
    public int deathSpin;
    public int deathVelocityX;
    public int deathVelocityY;
    public int hp;
    /**
     * Health value shown by the bars; tick() lets it fall towards hp instead of jumping, and snaps
     * it up at once when hp is higher.
     */
    public int displayedHp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int level;
    public int strength;
    public int agility;
    public int vitality;
    public int intellect;
    public int superLevel;
    public int potential;
    /**
     * Ranking position; -1 means none. drawInfo() shows a rank badge only for values 0 through 99.
     */
    public int rankLevel = -1;
    /**
     * State values used here: 0 standing, 1 walking, 2 playing an Animator sequence, 3 finishing
     * an action, 4 set by onKilled(), 5 a fixed pose.
     */
    public int state;
    /**
     * Movement axis set by the steering code: 0 towards smaller x, 1 towards smaller y, 2 towards
     * larger x, 3 towards larger y. facing only takes 0 or 2 and is the one that mirrors the
     * sprite.
     */
    public int direction;
    public int facing;
    public int guildId;
    /**
     * Counts axis flips made by dodgeStep(); once it jumps to 25, further flips are blocked until
     * it decays below 12.
     */
    private int turnCount = 0;
    public int teamId;
    public int teamScore = 0;
    public int randomOffset;
    public int hurtTimer;
    public int hiddenTimer;
    public int animTick;
    public int nameTagOffset = 30;
    private int returnDelay = 0;
    /**
     * Length of the safe period in seconds, measured from safeStartTime against
     * PirateWarCanvas.frameTime; 0 means no safe icon.
     */
    public int safeSeconds;
    public long safeStartTime = 0L;
    public long lastActionTime = 0L;
    public Path currentPath;
    public Actor owner;
    public Image image;
    public static SpriteImage shadowImage;
    private static SpriteImage shadow2Image;
    private static SpriteImage shadow3Image;
    public HashStore store = new HashStore();
    public InfoPopup nameTag;
    public Attachment attachment = null;
    public Animator animator;
    public byte gender;
    /**
     * Serial passed to each footprint; as a byte it is reset to 0 once it passes 100, so it never
     * reaches the byte overflow at 127.
     */
    private byte footprintIndex;
    public byte nameColor;
    public byte profession;
    public byte kind;
    public byte hairStyle;
    public byte faceStyle;
    public byte badgeId = -1;
    public byte iconId = -1;
    public byte questMarker;
    public byte camp;
    public byte pkState;
    public byte vipType = 0;
    public byte titleType = 0;
    public byte seaState;
    public byte moodType;
    public byte marker;
    public byte hideHat = 0;
    public byte customLook;
    public byte mountType;
    private byte pendingFlag = 0;
    public byte confirmRequired = 0;
    public byte hideOffhand = 0;
    public byte weaponStyle = 0;
    public byte effectType = 0;
    public long lastHitTime;
    public long deathTicks;
    /**
     * Chooses which axis updateSteering() closes first; dodgeStep() flips it to get around
     * obstacles.
     */
    private boolean horizontalFirst;
    public boolean hidden;
    public boolean showWeapon = true;
    public boolean selectedFlag = false;
    public boolean showLegs = true;
    public boolean frozen = false;
    public boolean stunned = false;
    public boolean dead = false;
    public boolean justDied = false;
    public boolean removed = false;
    public boolean visibleOnMap = false;
    public boolean leavesTrail = false;
    public boolean silenced = false;
    public boolean invincible;
    public boolean keepWalking;
    /**
     * While non-null, walking does not fall back to standing just because the velocity is zero.
     */
    public short[] waypoints;
    public short[] spawnFrames;
    public ObjectList buffs = new ObjectList();
    public ObjectList effects = new ObjectList();
    public ObjectList missiles = new ObjectList();
    public ObjectList bullets = new ObjectList();
    public byte effectFlag = 0;
    public int effectValue = 0;
    public int effectCount = 0;
    public long effectTime = 0L;
    /**
     * Shared by every actor; loadSpriteTables() rebuilds it with random jitter, replacing the
     * values cinitclone() sets.
     */
    public static int[][] spawnOffsets;
    public Vehicle vehicle;
    public Mob mob;
    /**
     * Facing passed to the ridden mob; it is held at its old value while state is 2 or 4, so the
     * mob does not turn during an action or death.
     */
    private int mobFacing = 0;
    public int seaTimer = 0;
    /**
     * Vertical speed of the hop, made 2 smaller on each updateRecoil() call while the actor is in
     * the air.
     */
    private int bounceVelocity;
    private static int[][][] partOffsets;
    /**
     * Frame sequences stepped one entry per animation tick; each value is a row index into
     * partOffsets.
     */
    public int[] standFrames;
    public int[] walkFrames;
    public int[] attackFrames;
    private int[][] actionFrames;
    /**
     * Back-to-front drawing order of part slots for each facing; slot 6 has no offset row of its
     * own and borrows row 3's.
     */
    private int[] drawOrderLeft;
    private int[] drawOrderRight;
    /**
     * partOffsets rows for head, hair and hat, the three parts drawEquipmentParts() draws for a
     * portrait.
     */
    private static int[] portraitSlots;
    private boolean idleFlag;
    /**
     * Blink timing: blinkState 2 waits blinkDelay ticks, 0 means eyes open, 1 means eyes closed;
     * blinkTick counts ticks within the current phase.
     */
    private int blinkDelay;
    private int blinkState;
    private int blinkTick;
    public byte layerFlag;
    public byte layerMode;
    /**
     * Amount displayedHp drops per tick and the number of ticks waited before the drop starts.
     */
    private int hpDrainStep;
    private int hpDrainDelay;

    static {
        // Runs once when the class is initialised: it registers the class with Static under the
        // number 82 and then fills the shared tables.
        Static.regClass(82);
        cinitclone();
    }

    /**
     * Resets the counter and rebuilds every static table; clears() nulls the same fields, so this
     * must run again before anything reads partOffsets.
     */
    public static void cinitclone() {
        counter = 0;
        // Default pair offsets, in place until some actor calls loadSpriteTables().
        spawnOffsets = new int[][]{{5, 10}, {18, 9}, {24, 12}};
        // per frame: offsets of the seven part slots as {part frame, dx, dy}
        partOffsets = new int[][][]{
                {{0, -5, -42}, {0, -11, -18}, {0, -8, -30}, {0, -15, -39}, {0, -9, -44}, {0, -8, -44}, {0, -29, -57}},
                {{0, -5, -41}, {0, -11, -18}, {0, -8, -29}, {0, -15, -38}, {0, -9, -43}, {0, -8, -43}, {0, -29, -57}},
                {{0, -11, -40}, {1, -18, -18}, {1, -11, -31}, {1, -18, -42}, {0, -15, -42}, {0, -14, -42}, {0, -29, -57}},
                {{0, -11, -41}, {2, -6, -18}, {2, -7, -30}, {2, -14, -43}, {0, -15, -43}, {0, -14, -43}, {0, -29, -57}},
                {{0, -11, -43}, {3, -6, -22}, {3, -17, -37}, {3, -17, -45}, {0, -15, -45}, {0, -14, -45}, {0, -29, -57}},
                {{0, -11, -41}, {4, -14, -20}, {3, -17, -35}, {4, -17, -43}, {0, -15, -43}, {0, -14, -43}, {0, -29, -57}},
                {{0, -11, -42}, {5, -5, -19}, {2, -7, -31}, {2, -14, -44}, {0, -15, -44}, {0, -14, -44}, {0, -29, -57}},
                {{0, -11, -44}, {6, -9, -23}, {4, -13, -35}, {5, -17, -46}, {0, -15, -46}, {0, -14, -46}, {0, -29, -57}},
                {{1, -7, -40}, {7, -12, -17}, {5, -15, -29}, {6, -22, -47}, {0, -11, -42}, {0, -10, -42}, {0, -29, -57}},
                {{1, -7, -39}, {7, -12, -17}, {5, -15, -28}, {6, -22, -46}, {0, -11, -41}, {0, -10, -41}, {0, -29, -57}},
                {{3, -6, -39}, {7, -12, -17}, {5, -15, -28}, {6, -22, -46}, {0, -10, -41}, {0, -9, -41}, {0, -29, -57}},
                {{2, -7, -42}, {6, -9, -18}, {5, -15, -31}, {7, -22, -43}, {0, -11, -44}, {0, -10, -44}, {0, -29, -57}},
                {{1, -7, -41}, {5, -4, -16}, {5, -15, -30}, {8, -22, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
                {{1, -10, -41}, {8, -17, -18}, {2, -6, -30}, {9, -18, -32}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
                {{1, -10, -42}, {6, -8, -18}, {2, -6, -31}, {9, -18, -33}, {0, -14, -44}, {0, -13, -44}, {0, -29, -57}},
                {{2, -13, -39}, {9, -21, -18}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}},
                {{2, -13, -39}, {14, -9, -18}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}},
                {{4, -13, -40}, {9, -21, -18}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}},
                {{4, -13, -40}, {14, -9, -18}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}},
                {{1, -10, -41}, {8, -17, -18}, {8, -2, -46}, {12, -9, -55}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
                {{1, -10, -41}, {6, -8, -18}, {8, -2, -46}, {12, -9, -55}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
                {{1, -10, -41}, {8, -17, -18}, {9, -2, -48}, {13, -4, -56}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
                {{1, -10, -41}, {6, -8, -18}, {9, -2, -48}, {13, -4, -56}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
                {{1, -12, -39}, {8, -17, -18}, {10, -4, -32}, {14, 4, -50}, {0, -16, -41}, {0, -15, -41}, {0, -29, -57}},
                {{1, -12, -39}, {6, -8, -18}, {10, -4, -32}, {14, 4, -50}, {0, -16, -41}, {0, -15, -41}, {0, -29, -57}},
                {{2, -10, -40}, {9, -21, -18}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}},
                {{2, -10, -40}, {14, -9, -18}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}},
                {{1, -5, -44}, {10, -21, -27}, {12, -9, -32}, {16, -16, -41}, {0, -9, -46}, {0, -8, -46}, {0, -29, -57}},
                {{2, -7, -44}, {11, -23, -29}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}},
                {{2, -7, -44}, {12, -28, -25}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}},
                {{2, -7, -44}, {13, -17, -37}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}},
                {{1, -7, -41}, {8, -17, -18}, {14, -16, -29}, {18, -25, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
                {{1, -7, -41}, {14, -9, -17}, {14, -16, -29}, {18, -25, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
                {{1, -4, -41}, {8, -17, -18}, {15, -11, -34}, {19, -16, -47}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
                {{1, -4, -41}, {14, -9, -17}, {15, -11, -34}, {19, -16, -47}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
                {{1, -7, -41}, {8, -17, -18}, {16, -19, -30}, {20, -28, -43}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
                {{1, -7, -41}, {14, -9, -17}, {16, -19, -30}, {20, -28, -43}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
                {{1, -4, -41}, {8, -17, -18}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
                {{1, -4, -41}, {14, -9, -17}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
                {{2, -7, -41}, {8, -17, -18}, {18, -13, -29}, {22, -26, -31}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
                {{2, -7, -41}, {14, -9, -17}, {18, -13, -29}, {22, -26, -31}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
                {{2, -2, -41}, {9, -19, -18}, {19, -9, -29}, {23, -19, -39}, {0, -6, -43}, {0, -5, -43}, {0, -29, -57}},
                {{2, -2, -41}, {14, -8, -17}, {19, -9, -29}, {23, -19, -39}, {0, -6, -43}, {0, -5, -43}, {0, -29, -57}},
                {{1, -13, -39}, {1, -18, -17}, {10, -5, -32}, {14, 3, -50}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}},
                {{1, -13, -40}, {2, -6, -18}, {10, -5, -33}, {14, 3, -51}, {0, -17, -42}, {0, -16, -42}, {0, -29, -57}},
                {{1, -13, -42}, {3, -6, -22}, {10, -5, -35}, {14, 3, -53}, {0, -17, -44}, {0, -16, -44}, {0, -29, -57}},
                {{1, -13, -40}, {4, -14, -19}, {10, -5, -33}, {14, 3, -51}, {0, -17, -42}, {0, -16, -42}, {0, -29, -57}},
                {{1, -13, -41}, {5, -5, -19}, {10, -5, -34}, {14, 3, -52}, {0, -17, -43}, {0, -16, -43}, {0, -29, -57}},
                {{1, -13, -44}, {6, -9, -23}, {10, -5, -37}, {14, 3, -55}, {0, -17, -46}, {0, -16, -46}, {0, -29, -57}},
                {{3, -3, -41}, {8, -17, -18}, {17, -14, -34}, {21, -19, -48}, {0, -7, -43}, {0, -6, -43}, {0, -29, -57}},
                {{3, -4, -41}, {14, -9, -17}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
                {{3, -4, -42}, {5, -5, -19}, {17, -15, -35}, {21, -20, -49}, {0, -8, -44}, {0, -7, -44}, {0, -29, -57}},
                {{2, -13, -39}, {1, -18, -17}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}},
                {{4, -13, -40}, {1, -18, -17}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}},
                {{2, -10, -40}, {1, -18, -17}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}},
                {{0, -17, -44}, {11, -23, -29}, {4, -19, -35}, {5, -23, -46}, {0, -21, -46}, {0, -20, -46}, {0, -29, -57}},
                {{2, -15, -44}, {12, -28, -25}, {4, -18, -34}, {5, -22, -45}, {0, -19, -46}, {0, -18, -46}, {0, -29, -57}},
                {{2, -20, -43}, {12, -28, -25}, {6, -26, -32}, {10, -8, -35}, {0, -24, -45}, {0, -23, -45}, {0, -29, -57}},
                {{4, -19, -44}, {12, -28, -25}, {7, -25, -33}, {11, -1, -21}, {1, -23, -46}, {1, -22, -46}, {0, -29, -57}},
                {{4, -19, -44}, {11, -23, -29}, {7, -25, -33}, {11, -1, -21}, {1, -23, -46}, {1, -22, -46}, {0, -29, -57}},
                {{1, -11, -40}, {14, -9, -18}, {1, -11, -31}, {1, -18, -42}, {0, -15, -42}, {0, -14, -42}, {0, -29, -57}},
                {{1, -8, -42}, {0, -11, -18}, {5, -16, -31}, {6, -23, -49}, {0, -12, -44}, {0, -11, -44}, {0, -29, -57}}};
        // Rows 0, 5 and 4 are the offset rows of the head, hair and hat slots, matching the slot
        // numbers used in getPartSprite().
        portraitSlots = new int[]{0, 5, 4};
    }

    public Actor() {
        // Idle loop of 13 ticks: pose 0 for four ticks, pose 1 for five, then pose 0 again.
        standFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0};
        // Six walking poses, each held for three ticks, giving an 18-tick cycle.
        walkFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
        attackFrames = new int[]{8, 8, 10, 10, 10, 10};
        actionFrames = new int[][]{
                {0, 0, 7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1, 0, 0,
                        0, 0, 7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1,
                        0, 0, 0, 0},
                {0, 0, 27, 27, 27, 27, 27, 27, 28, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 29, 29, 29, 1, 1,
                        1, 1, 0, 0, 0, 0, 1, 1, 1, 1},
                {0, 0, 14, 14, 14, 13, 13, 13, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41}};
        // Facing left, legs and body go down first, then head, hair and hat, with the weapon and
        // offhand on top. Facing right draws the weapon and offhand before the head, so they show
        // behind it.
        drawOrderLeft = new int[]{1, 2, 0, 5, 4, 3, 6};
        drawOrderRight = new int[]{1, 2, 3, 6, 0, 5, 4};
        idleFlag = false;
        // Starts in the waiting phase; blinkDelay is still 0, so the first blink begins on the
        // first updateBlink() call.
        blinkState = 2;
        layerFlag = 0;
        hpDrainStep = 0;
        hpDrainDelay = 0;
    }

    /**
     * Handles menu choices for this actor; the action numbers match the codes given to the
     * MenuItem objects built in this class. 0 is the inspect entry, 1 is a quest entry with its
     * quest id in value, 2 is the menuLabel entry, and 3 and 4 come from the confirmation list.
     */
    public final void onPress(int action, int value) {
        switch (action) {
            case 0:
                {
                    // Collects the player's quests that name this actor by targetId or levelLimit.
                    ObjectList quests = getQuests();
                    ObjectList items = new ObjectList();
                    for (int i = 0; i < quests.size(); i++) {
                        Quest quest;
                        // A quest of kind 2 ends the loop at once: it closes popupA, passes this
                        // actor's id to that quest, and discards any list built so far.
                        if ((quest = (Quest) quests.get(i)).kind == 2) {
                            PirateWarCanvas.popupA.isActive = false;
                            PirateWarCanvas.popupA.titleLabel = null;
                            quest.onTargetSelected(typeId);
                            return;
                        }
                        // Quests in state 0 add their state label to the title; the entry carries
                        // code 1 and the quest id, so choosing it comes back here as case 1.
                        MenuItem menuItem = new MenuItem(quest.title + (quest.state == 0 ? quest.getStateLabel() : ""), 1, quest.questId, this);
                        // Quests aimed at this actor show icon frame kind + 1 from sprite3.
                        if (quest.targetId == typeId) {
                            menuItem.setSpriteWithFrames(GameHud.sprite3, 1, quest.kind + 1, 3);
                        } else if (quest.kind == 2 && quest.levelLimit == typeId) {
                            menuItem.setSpriteWithFrames(GameHud.sprite3, 1, 2, 3);
                        }
                        items.add(menuItem);
                    }
                    PirateWarCanvas.popupB.openList(items, 2, Strings.inspectLabel);
                    return;
                }
            case 1:
                {
                    Quest quest;
                    // The id arrives as an int and is cast to short; an unknown id finds no quest
                    // and the choice does nothing.
                    if ((quest = Quest.findQuest((short) value)) != null) {
                        quest.onTargetSelected(typeId);
                        return;
                    }
                    break;
                }
            case 2:
                // When confirmation is required, a two-entry list is opened whose items send codes
                // 3 and 4 back here; otherwise the target is sent at once, the same as code 3.
                if (confirmRequired > 0) {
                    ObjectList items = new ObjectList();
                    items.add(new MenuItem(Strings.optionsTitle, 3, this));
                    items.add(new MenuItem(Strings.targetTitle, 4, this));
                    PirateWarCanvas.popupB.openList(items, 2, Strings.actionTitle);
                    return;
                }
                GamePacketSender.getInstance().sendTargetWithPosition(typeId);
                PirateWarCanvas.popupA.isActive = false;
                return;
            case 3:
                GamePacketSender.getInstance().sendTargetWithPosition(typeId);
                PirateWarCanvas.popupA.isActive = false;
                return;
            case 4:
                GamePacketSender.getInstance().sendTargetAction(typeId);
                break;
            default:
                break;
        }
    }

    public void render(Graphics2 graphics2) {}

    /**
     * Draws the animated cursor only under the current BattleScreen target and only while
     * battleState is 0. The cursor advances one frame every 4 ticks and is nudged 2 px, with the
     * sign flipped when facing is 2.
     */
    public final void drawHighlight(Graphics2 graphics2, int n) {
        if (BattleScreen.battleState == 0 && this == BattleScreen.target) {
            int offset = 2;
            if (facing == 2) {
                offset = -2;
            }
            GameHud.targetCursor.drawFrame(PirateWarCanvas.frameCounter / 4 % GameHud.targetCursor.frameCount, x + offset, y, 0, 3, graphics2);
        }
    }

    /**
     * Uses the same 2 px nudge as the cursor so that the shadow lines up with it.
     */
    public final void drawShadow(Graphics2 graphics2, int drawX) {
        int offset = 2;
        if (facing == 2) {
            offset = -2;
        }
        graphics2.drawImage(shadowImage, drawX + offset, y, 3);
    }

    /**
     * Style 0 is the shared shadow and style 1 a HUD image. Styles 2 and 3 are loaded on first use
     * into static fields that all actors share. Only the style 3 load is wrapped in a catch, which
     * prints the error and skips drawing; any other style draws nothing.
     */
    public final void drawShadowLayer(Graphics2 graphics2, int drawX, int offsetY, int style) {
        if (style == 0) {
            graphics2.drawImage(shadowImage, drawX, y + offsetY, 3);
            return;
        }
        if (style == 1) {
            graphics2.drawImage(GameHud.hudImage13, drawX, y + offsetY, 3);
            return;
        }
        if (style == 2) {
            if (shadow2Image == null) {
                shadow2Image = SpriteImage.loadFromResource("/shadow2.png");
            }
            graphics2.drawImage(shadow2Image, drawX, y + offsetY, 3);
            return;
        }
        if (style == 3) {
            try {
                if (shadow3Image == null) {
                    shadow3Image = SpriteImage.loadFromResource("/shadow3.png");
                }
                graphics2.drawImage(shadow3Image, drawX, y + offsetY, 3);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    public final void renderAt(Graphics2 graphics2, int drawX, int drawY) {
        drawBodyAt(graphics2, drawX, drawY);
    }

    public final void renderFull(Graphics2 graphics2) {
        drawHighlight(graphics2, 0);
        // Base draw height lifted by the hop, e.g. y 200 with bounceHeight 6 gives 194.
        int drawY = y - bounceHeight;
        // The mob is used only when its typeId equals this actor's typeId; otherwise the normal
        // ground shadow is drawn.
        if (isAggressiveOnView() && mob != null && mob.typeId == typeId) {
            mob.drawEffects(graphics2);
            // On a mob and not hopping, the float bob sets the height: floatOffset -30 gives drawY
            // = y + 3.
            if (bounceHeight == 0) {
                drawY = y - floatOffset / 10;
            }
            mob.drawBody(graphics2);
        } else if (!hidden) {
            drawShadow(graphics2, x - drawOffsetX);
        }
        // Layering runs back to front: effects and missiles tagged for behind, the body, the mob's
        // status, then front effects and missiles; all of it is skipped while hidden.
        if (!hidden) {
            drawEffectsBehind(graphics2, x - drawOffsetX, drawY);
            drawMissilesBelow(graphics2);
            drawBodyAt(graphics2, x - drawOffsetX, drawY);
        }
        if (isAggressiveOnView() && mob != null && mob.typeId == typeId) {
            mob.drawStatus(graphics2);
        }
        if (!hidden) {
            drawEffectsFront(graphics2, x - drawOffsetX, drawY);
            drawMissiles(graphics2);
        }
    }

    /**
     * Effects whose getCombatStateColorIndex is -1 go behind the body; drawEffectsFront() draws
     * the others. Each effect is drawn in only one of the two passes.
     */
    public final void drawEffectsBehind(Graphics2 graphics2, int drawX, int drawY) {
        for (int i = 0; i < effects.size(); i++) {
            SpriteEntity spriteEntity;
            if ((spriteEntity = (SpriteEntity) effects.get(i)).getCombatStateColorIndex == -1) {
                spriteEntity.draw(graphics2, drawX, drawY);
            }
        }
    }

    public final void drawEffectsFront(Graphics2 graphics2, int drawX, int drawY) {
        for (int i = 0; i < effects.size(); i++) {
            SpriteEntity spriteEntity;
            if ((spriteEntity = (SpriteEntity) effects.get(i)).getCombatStateColorIndex != -1) {
                spriteEntity.draw(graphics2, drawX, drawY);
            }
            // The overlay is drawn for every effect, whichever side its main sprite went to.
            spriteEntity.drawOverlay(graphics2, drawX, drawY);
        }
    }

    /**
     * The missile split mirrors the effect split: index -1 goes in the below pass, anything else
     * goes here above the body.
     */
    public final void drawMissiles(Graphics2 graphics2) {
        for (int i = 0; i < missiles.size(); i++) {
            Missile missile;
            if ((missile = (Missile) missiles.get(i)).getCombatStateColorIndex != -1) {
                missile.draw(graphics2);
            }
        }
    }

    public final void drawMissilesBelow(Graphics2 graphics2) {
        for (int i = 0; i < missiles.size(); i++) {
            Missile missile;
            if ((missile = (Missile) missiles.get(i)).getCombatStateColorIndex == -1) {
                missile.draw(graphics2);
            }
            // Trails of all missiles are drawn beneath the body, including those whose main sprite
            // is drawn on top later.
            missile.drawTrail(graphics2);
        }
    }

    /**
     * Draws the name label and then the status icons. A negative mode forces the label even when
     * the visibility flags would hide it and turns off the colour overrides, numbering and rank
     * badge. Mode 1 uses large text.
     */
    public void drawInfo(Graphics2 graphics2, byte color, int mode) {
        if (BattleScreen.isLayerDisabled((byte) 0)) {
            return;
        }
        // The name is shown to everyone in auto-attack mode; otherwise only for the hero, the
        // current target, or a forced call.
        if (BattleScreen.autoAttack || BattleScreen.hero != null && this == BattleScreen.hero || BattleScreen.target != null && this == BattleScreen.target || mode < 0) {
            int lift = 0;
            // In state 4 the label sits 5 px lower. Example: y 200, no hop, height 60 gives 200 -
            // 60 - 18 = 122, or 127 in that state.
            if (state == 4) {
                lift = 5;
            }
            int textY = y - bounceHeight - height - 18 + lift;
            String name = this.name;
            // showIds appends the type id to the name; for kind 0 showNames then replaces the
            // whole label with displayNumber.
            if (BattleScreen.showIds) {
                name = this.name + " " + typeId;
            }
            if (BattleScreen.showNames && kind == 0 && mode >= 0) {
                name = String.valueOf(displayNumber);
            }
            int textOffset = 0;
            if (BattleScreen.showHealth || mode < 0) {
                // Badge bits: 1 for the ride badge, 2 for the rank badge, so 3 means both.
                int badges = 0;
                if (vehicle != null && (PirateWarCanvas.screen == PirateWarCanvas.unitSelectScreen || TileMap.mapMode != 4)) {
                    badges = 1;
                }
                if (rankLevel < 100 && rankLevel >= 0 && mode >= 0) {
                    badges += 2;
                }
                if (badges > 0) {
                    // Badge positions use the width of the plain name, even when the shown label
                    // has an id added or is a number.
                    int halfText = TextStyle.LabelFont.stringWidth(this.name) / 2;
                    // A single badge moves the label 9 px away from its side: right for the ride
                    // badge on the left, left for the rank badge on the right. With both badges
                    // the label stays centred and each badge sits 9 px further out.
                    if (badges == 1) {
                        textOffset = 9;
                        drawRideBadge(graphics2, x - halfText, textY + 5);
                    } else if (badges == 2) {
                        textOffset = -9;
                        drawRankBadge(graphics2, x + halfText, textY + 6);
                    } else if (badges == 3) {
                        drawRankBadge(graphics2, x + halfText + 9, textY + 6);
                        drawRideBadge(graphics2, x - halfText - 9, textY + 5);
                    }
                }
                // Colour overrides apply only to other actors and only when not numbering: a chat
                // partner turns 4, and a saved id turns 6, which wins over 4.
                if (mode >= 0 && !BattleScreen.showNames && this != BattleScreen.hero) {
                    if (Player.chatList.size() > 0) {
                        for (int i = 0; i < Player.chatList.size(); i++) {
                            if (((Message) Player.chatList.get(i)).name.compareTo(this.name) == 0) {
                                color = 4;
                                break;
                            }
                        }
                    }
                    if (Player.savedIds.length > 0) {
                        for (int i = 0; i < Player.savedIds.length; i++) {
                            if (typeId == Player.savedIds[i]) {
                                color = 6;
                                break;
                            }
                        }
                    }
                }
                // In numbering mode, kind 0 actors use their own nameColor.
                if (BattleScreen.showNames && kind == 0 && mode >= 0) {
                    color = nameColor;
                }
                if (mode == 1) {
                    GameHud.drawLargeText(graphics2, name, x + textOffset, textY, 2, color, 7);
                } else if (PirateWarCanvas.lowGraphic) {
                    GameHud.getTextStyle(color).drawShadowText(graphics2, name, x + textOffset, textY, 2);
                } else {
                    GameHud.drawTextWithIcon(graphics2, name, x + textOffset, textY, 2, color);
                }
            }
        }
        // Status icons are drawn for any non-negative mode, even when the name label was skipped.
        if (mode >= 0) {
            drawStatusIcons(graphics2);
        }
    }

    public final void drawLevelText(Graphics2 graphics2, byte color) {
        // Drawn 10 px above where drawInfo() puts the name, so the two do not overlap.
        GameHud.drawTextWithIcon(graphics2, Strings.levelLabel + " " + level, x, y - bounceHeight - height - 28, 2, color);
    }

    public final void drawQuestMarker(Graphics2 graphics2, int drawX) {
        GameHud.sprite3.drawFrame(questMarker, drawX, y - height - 31, 0, 3, graphics2);
    }

    public final void drawMarker(Graphics2 graphics2, int drawX) {
        GameHud.sprite22.drawFrame(marker, drawX, y - height - 30, 0, 3, graphics2);
    }

    /**
     * Lays out the icon row centred on x: each icon takes 16 px, so the start moves 8 px left for
     * each one present. Example: icon and badge both present give a start of 8 - 16 = -8, placing
     * them at x - 8 and x + 8.
     */
    public final void drawStatusIcons(Graphics2 graphics2) {
        int offsetX = 8;
        int iconY = y - height - bounceHeight - 25;
        if (iconId >= 0 && iconId <= 2) {
            offsetX -= 8;
        }
        if (badgeId >= 0) {
            offsetX -= 8;
        }
        if (safeSeconds > 0) {
            offsetX -= 8;
        }
        // When health bars are hidden, the ride badge moves into this row, shifting the row 10 px
        // left and 10 px down.
        if (!BattleScreen.showHealth && vehicle != null) {
            offsetX -= 10;
            iconY += 10;
        }
        if (!BattleScreen.showHealth && vehicle != null) {
            drawRideBadge(graphics2, x + offsetX, iconY);
            offsetX += 16;
        }
        if (iconId >= 0 && iconId <= 2) {
            GameHud.sprite2.drawFrame(iconId, x + offsetX, iconY, 0, 3, graphics2);
            offsetX += 16;
        }
        if (badgeId >= 0) {
            // Each badge has three animation frames: badgeId 2 at frameCounter 20 gives 2 * 3 + (5
            // % 3) = 8.
            GameHud.sprite1.drawFrame(badgeId * 3 + PirateWarCanvas.frameCounter / 4 % 3, x + offsetX, iconY + 1, 0, 3, graphics2);
            offsetX += 16;
        }
        if (safeSeconds > 0) {
            // On the call that loads the safe icon, the method returns without drawing it; the
            // icon shows from the next frame.
            if (GameHud.hudImage25 == null) {
                GameHud.hudImage25 = SpriteImage.load("/interface/safe.png");
                return;
            }
            graphics2.drawImage(GameHud.hudImage25, x + offsetX, iconY, 3);
        }
    }

    /**
     * Reads vehicle without a null check; both callers only reach it when vehicle is set. A
     * backing frame is drawn for rankType 0 or 1, and nothing is drawn when the emblem icon or its
     * image is missing.
     */
    private void drawRideBadge(Graphics2 graphics2, int drawX, int drawY) {
        PositionRef icon;
        if ((icon = ItemInfo.loadIcon(vehicle.emblemId)) != null && icon.item != null) {
            int badgeFrame = -1;
            if (vehicle.rankType == 0) {
                badgeFrame = 10;
            } else if (vehicle.rankType == 1) {
                badgeFrame = 2;
            }
            if (badgeFrame != -1) {
                ItemEntry.largeBadge.drawBadge(drawX - 1, drawY, badgeFrame, 15, graphics2, 0, true);
            }
            graphics2.drawImage(icon.item, drawX, drawY + 1, 3);
        }
    }

    /**
     * Ranks 0 and 1 animate over a 60-tick cycle: frameCounter / 6 % 10 runs 0 to 9, and values
     * above 3 (or above 2 for rank 1) are folded back to frame 0. Example: frameCounter 30 gives
     * 5, so frame 0. Rank 2 has a fixed frame, ranks 3 to 9 share one, and anything higher uses
     * the last.
     */
    private void drawRankBadge(Graphics2 graphics2, int drawX, int drawY) {
        if (rankLevel == 0) {
            int iconFrame;
            if ((iconFrame = PirateWarCanvas.frameCounter / 6 % 10) > 3) {
                iconFrame = 0;
            }
            GameHud.sprite39.drawFrame(iconFrame, drawX, drawY, 0, 3, graphics2);
            return;
        }
        if (rankLevel == 1) {
            int iconFrame;
            if ((iconFrame = PirateWarCanvas.frameCounter / 6 % 10) > 2) {
                iconFrame = 0;
            }
            GameHud.sprite39.drawFrame(iconFrame + 4, drawX, drawY, 0, 3, graphics2);
            return;
        }
        if (rankLevel == 2) {
            GameHud.sprite39.drawFrame(7, drawX, drawY, 0, 3, graphics2);
            return;
        }
        if (rankLevel < 10) {
            GameHud.sprite39.drawFrame(8, drawX, drawY, 0, 3, graphics2);
            return;
        }
        GameHud.sprite39.drawFrame(9, drawX, drawY, 0, 3, graphics2);
    }

    /**
     * Draws a standing pose outside the normal tick, e.g. for previews. Animated, it picks
     * frameCounter % 13 of standFrames; still, it uses the first entry. It also advances the blink
     * cycle, so calling it in the same frame as tick() makes blinks run faster.
     */
    public final void drawFrame(Graphics2 graphics2, int drawX, int drawY, int facing, boolean animate) {
        int frameIndex = standFrames[0];
        if (animate) {
            frameIndex = standFrames[PirateWarCanvas.frameCounter % standFrames.length];
        }
        updateBlink();
        drawParts(graphics2, drawX, drawY, frameIndex, facing, animate);
    }

    /**
     * Like drawFrame, but the caller picks any partOffsets row as the pose.
     */
    public final void drawCardSide(Graphics2 graphics2, int drawX, int drawY, int facing, int frameIndex) {
        updateBlink();
        drawParts(graphics2, drawX, drawY, frameIndex, facing, true);
    }

    public void tick() {
        // Away from the normal sea state, onTimeout() fires every 250 ticks.
        if (seaState != 0) {
            seaTimer++;
            if (seaTimer >= 250) {
                onTimeout();
                seaTimer = 0;
            }
        }
        if (returnTimer >= 0) {
            returnTimer--;
        }
        // The velocity chosen by the previous frame's steering is applied here, before this
        // frame's name tag and effects update.
        x += velocityX;
        y += velocityY;
        updateNameTag(nameTagOffset);
        // A delayed return: when the count reaches 1 the actor jumps to its target, and on the
        // next tick it is shown again.
        if (returnDelay > 0) {
            returnDelay--;
            if (returnDelay == 1) {
                x = targetX;
                y = targetY;
            }
            if (returnDelay == 0) {
                hidden = false;
            }
        }
        updateEffects();
        updateBlink();
        updateMissiles();
        // Riding a matching mob: the wake and bob are updated, and the mob follows the rider at
        // its bob height unless an Animator sequence (state 2) is running.
        if (isAggressiveOnView() && mob != null && mob.typeId == typeId) {
            mob.updateWake();
            updateCompanion();
            if (state != 2 && state != 4) {
                mobFacing = facing;
            }
            if (state != 2) {
                mob.follow(x, y, floatOffset / 10, (byte) mobFacing);
            }
            // Reaching a tile of kind 0 while at sea ends the sea state and restores speeds of 7
            // on both axes.
            if (seaState != 0 && PirateWarCanvas.mapPanel.kindAtPixel(x, y) == 0) {
                setSpeed(7, 7);
                seaState = 0;
            }
        }
        // the displayed hp drains towards the real hp after a short delay
        if (displayedHp > hp) {
            hpDrainDelay++;
            if (hpDrainStep <= 0) {
                hpDrainStep = 20;
            }
            // The step is at least 20 and grows to a tenth of the gap, and it never shrinks while
            // draining. Example: displayed 500, hp 100 gives a step of 40; after more than 10
            // ticks of delay the bar drops 40 per tick. An overshoot below hp is snapped back by
            // the else branch on the next tick.
            if (hpDrainStep < (displayedHp - hp) / 10) {
                hpDrainStep = (displayedHp - hp) / 10;
            }
            if (hpDrainDelay > 10) {
                displayedHp -= hpDrainStep;
            }
        } else {
            displayedHp = hp;
            hpDrainStep = 0;
            hpDrainDelay = 0;
        }
        updateDeath();
        if (state == 1) {
            walkTick++;
            if (walkTick >= 20) {
                walkTick = 0;
                if (this != BattleScreen.hero) {
                    MathUtil.nextIntBelow(5);
                }
            }
        }
        // The safe timer is checked only every 10 frames, so it can end up to 9 frames late.
        if (PirateWarCanvas.frameCounter % 10 == 0) {
            checkSafeExpiry();
        }
    }

    public void checkSafeExpiry() {
        // Whole seconds are compared with a strict greater-than: safeSeconds 5 clears once 6000 ms
        // have passed, since 5999 / 1000 is still 5.
        if (safeSeconds > 0 && (PirateWarCanvas.frameTime - safeStartTime) / 1000L > safeSeconds) {
            safeSeconds = 0;
        }
    }

    /**
     * Frame driver for ambient wandering actors. It moves by the current velocity, steers, steps
     * the animation for the state, and randomly picks a new wander goal or idle skill while
     * standing. It marks the actor removed once it drifts 30 px past the far screen edge.
     */
    public final void updateAI() {
        x += velocityX;
        y += velocityY;
        updateSteering();
        animTick++;
        switch (state) {
            case 0:
                animateStill();
                break;
            case 1:
                {
                    int[] frames = walkFrames;
                    // Riding a mob, the walking state shows the standing loop, because the mob
                    // carries the motion.
                    if (isAggressiveOnView() && mob != null) {
                        frames = standFrames;
                    }
                    if (animTick > frames.length - 1) {
                        animTick = 0;
                    }
                    // Stops walking once steering has zeroed the velocity and no waypoints remain.
                    if (velocityX == 0 && velocityY == 0 && waypoints == null) {
                        state = 0;
                        animTick = 0;
                    }
                    frame = frames[animTick];
                    break;
                }
            case 2:
                updateAnimator();
                break;
            default:
                break;
        }
        updateFacing();
        if (velocityX == 0 && velocityY == 0 && state == 1) {
            state = 0;
            animTick = 0;
        }
        if (mob != null) {
            // With a mob, about one standing tick in 20 starts a new goal 40 to 120 px to the
            // drift side. Its y is clamped between 170 and 100 px above the screen bottom.
            if (state == 0 && MathUtil.nextIntBelow(20) == 0) {
                int range = MathUtil.randomRange(40, 120);
                targetX = x + (driftDirection < 0 ? range : -range);
                targetY = y + MathUtil.randomSigned(24, 48);
                if (targetY < Screen.height - 170) {
                    targetY = Screen.height - 170;
                }
                if (targetY > Screen.height - 100) {
                    targetY = Screen.height - 100;
                }
                state = 1;
            }
        } else if (state == 0 && MathUtil.nextIntBelow(40) == 0) {
            if (MathUtil.nextIntBelow(2) == 0) {
                Path path = new Path((short) 0, idleSkillId);
                animator = new Animator(path, this, null, true);
                stopWalk();
                state = 2;
            } else {
                int range = MathUtil.randomRange(40, 120);
                targetX = x + (driftDirection < 0 ? range : -range);
                targetY = y + MathUtil.randomSigned(24, 48);
                if (targetY < Screen.height - 70) {
                    targetY = Screen.height - 70;
                }
                if (targetY > Screen.height) {
                    targetY = Screen.height;
                }
                state = 1;
            }
        }
        // Removal happens only on the edge the drift heads towards; e.g. driftDirection -1 on a
        // 240-wide screen is removed once x exceeds 270.
        if (driftDirection < 0 && x > Screen.width + 30) {
            removed = true;
            return;
        }
        if (driftDirection > 0 & x < -30) {
            removed = true;
        }
    }

    /**
     * Death arc, run only in state 4 until justDied is set. Horizontal speed grows by 2 each tick
     * in its own direction, with 0 counted as moving left. y moves at a constant -12, and the spin
     * rises 10 degrees per tick. Example: starting at +12, the x speeds are 14, 16 and so on up to
     * 52, so deathX moves 660 px and deathY -240 px over the 20 ticks.
     */
    public final void updateDeath() {
        if (state == 4 && !justDied) {
            if (deathVelocityX > 0) {
                deathVelocityX += 2;
            } else {
                deathVelocityX -= 2;
            }
            deathX += deathVelocityX;
            deathY += deathVelocityY;
            deathSpin += 10;
            deathTicks += 1L;
            if (deathTicks >= 20L) {
                justDied = true;
                deathTicks = 0L;
            }
        }
    }

    /**
     * Bob and wake for a mob rider. floatSpeed randomly flips about once per 40 ticks and is
     * forced back when the offset passes 0 or -50; each low turn spawns a wake. Walking adds wakes
     * on frame counts divisible by 8 or 6 plus random ones, and standing adds an occasional idle
     * wake.
     */
    public void updateCompanion() {
        if (MathUtil.nextIntBelow(40) == 0) {
            if (MathUtil.nextIntBelow(2) == 0) {
                floatSpeed = 4;
            } else {
                floatSpeed = -4;
            }
        }
        if (floatOffset > 0 && floatSpeed > 0) {
            floatSpeed = -4;
        } else if (floatOffset < -50 && floatSpeed < 0) {
            floatSpeed = 4;
            if (state == 1) {
                // Wake spawned while walking uses the facing opposite to the actor's, since 0 maps
                // to 2 and anything else to 0.
                mob.spawnWake(x, y, 0, (byte) (facing == 0 ? 2 : 0), 0);
            } else {
                mob.spawnWake(x, y, 1, (byte) 0, 0);
            }
        }
        floatOffset += floatSpeed;
        if (state == 1) {
            if (PirateWarCanvas.frameCounter % 8 == 0) {
                mob.spawnWake(x, y, -1, (byte) facing, 0);
            }
            if (MathUtil.nextIntBelow(8) == 0) {
                mob.spawnWake(x, y, 0, (byte) (facing == 0 ? 2 : 0), 0);
            }
            if (PirateWarCanvas.frameCounter % 6 == 0) {
                mob.spawnWake(x, y, 2, (byte) facing, 0);
            }
        } else if (MathUtil.nextIntBelow(20) == 0) {
            mob.spawnWake(x, y, 1, (byte) 0, 0);
        }
        // Vertical movement hides the mob's effects for that tick.
        if (velocityY != 0) {
            mob.hideEffects();
        }
    }

    /**
     * Ticks each missile, then drops it from the list when its active flag is set after the tick.
     */
    public final void updateMissiles() {
        for (int i = 0; i < missiles.size(); i++) {
            Missile missile = (Missile) missiles.get(i);
            GameObject object = missile;
            missile.tick();
            if (object.active) {
                missiles.remove(object);
            }
        }
    }

    /**
     * Updates every effect and removes the expired ones; i is stepped back after a removal so the
     * element that shifts into that slot is still visited.
     */
    public final void updateEffects() {
        for (int i = 0; i < effects.size(); i++) {
            SpriteEntity spriteEntity;
            (spriteEntity = (SpriteEntity) effects.get(i)).update();
            if (spriteEntity.expired) {
                // An effect that expires while still active ends a transformation: the saved
                // outfit comes back, replacing the parts updateFacePattern() took from the effect,
                // and a type 3 spell with skill 166 is applied to this actor.
                if (spriteEntity.active) {
                    restoreSavedParts();
                    applySpell((byte) 3, (short) 166, (short) 0);
                }
                effects.remove(spriteEntity);
                i--;
            }
        }
    }

    /**
     * Turns pending chat into a bubble and keeps the bubble offset pixels above the head. The
     * bubble is dropped when it expires or when a kind 1 actor is in state 4.
     */
    public final void updateNameTag(int offset) {
        if (pendingChat != null) {
            setNameText(pendingChat, true);
            pendingChat = null;
        }
        if (nameTag != null) {
            nameTag.setPosition(x, y - height - offset);
            if (nameTag.isExpired() || kind == 1 && state == 4) {
                nameTag = null;
            }
        }
    }

    /**
     * Hop physics: gravity of 2 per tick while airborne. Falling below zero bounces back as a
     * positive height with zero velocity, and anything under 3 px lands. Example: height 10 from
     * rest goes to 8, then 4, then -2, which bounces to 2 and lands at 0.
     */
    public final void updateRecoil() {
        if (bounceHeight > 0) {
            bounceVelocity -= 2;
            bounceHeight += bounceVelocity;
        }
        if (bounceHeight < 0) {
            bounceHeight = -bounceHeight;
            bounceVelocity = 0;
        }
        if (bounceHeight < 3) {
            bounceHeight = 0;
        }
    }

    /**
     * Knockback applies only when canMove() is false, and only when the new x stays strictly
     * inside the map width; otherwise it waits unchanged. Halving 12 gives moves of 12, 6, 3 and
     * 1, a total of 22 px, and the target is then reset so the actor does not walk back.
     */
    public final void applyKnockback() {
        if (!canMove() && knockback != 0 && x + knockback > 0 && x + knockback < PirateWarCanvas.mapPanel.pixelWidth) {
            x += knockback;
            knockback /= 2;
            if (knockback == 0) {
                targetX = x;
                targetY = y;
            }
        }
    }

    /**
     * Steps of +1 or -1 stop the actor and swap the steering axis order, but only while turnCount
     * is under 12; any other value lowers turnCount by 1. The tenth flip sets it to 25, so another
     * 14 non-flip calls are needed before flipping is allowed again. Nothing happens at sea.
     */
    public final void dodgeStep(int step) {
        if (seaState != 0) {
            return;
        }
        if (step != 1 && step != -1 || turnCount >= 12) {
            if (turnCount > 0) {
                turnCount--;
            }
        } else {
            velocityX = 0;
            velocityY = 0;
            horizontalFirst = !horizontalFirst;
            turnCount++;
            if (turnCount >= 10) {
                turnCount = 25;
                return;
            }
        }
    }

    /**
     * Screen test around the camera at Page.sharedResource: the horizontal margin is symmetric,
     * but vertically half the margin is allowed above and one and a half times it below. Example:
     * margin 40 accepts y from camY - 20 to camY + Screen.height + 60.
     */
    public static boolean isOnScreen(int px, int py, int marginX, int marginY) {
        if (px >= Page.sharedResource.x - marginX && px <= Page.sharedResource.x + Screen.width + marginX && py >= Page.sharedResource.y - marginY / 2
                && py <= Page.sharedResource.y + Screen.height + marginY * 3 / 2) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isOnScreen(), using the actor's own halfWidth as the horizontal margin and its
     * height above, with 1.5 times its height below.
     */
    public static boolean isVisibleTo(Actor actor) {
        if (actor.x >= Page.sharedResource.x - actor.halfWidth && actor.x <= Page.sharedResource.x + Screen.width + actor.halfWidth
                && actor.y >= Page.sharedResource.y - actor.height && actor.y <= Page.sharedResource.y + Screen.height + actor.height * 3 / 2) {
            return true;
        }
        return false;
    }

    public static int distanceBetween(int x1, int y1, int x2, int y2) {
        return hypot(x1 - x2, y1 - y2);
    }

    /**
     * Integer length through MathUtil.sqrt; the squared sum must fit in an int, which holds when
     * both components are below 32768 in magnitude.
     */
    public static int hypot(int dx, int dy) {
        return MathUtil.sqrt(dx * dx + dy * dy);
    }

    /**
     * Scans from the end of the entity list, matching npcCode instead of typeId when kind is 10.
     * The first match ends the search, and if that actor is removed the result is null even when
     * an earlier entry would also match.
     */
    public static Actor findByKind(int id, byte kind) {
        for (int i = BattleScreen.entities.size() - 1; i >= 0; i--) {
            Actor actor;
            if (i != BattleScreen.entities.size() && (actor = (Actor) BattleScreen.entities.get(i)) != null && actor.kind == kind) {
                short actorId = actor.typeId;
                if (kind == 10) {
                    actorId = actor.npcCode;
                }
                if (actorId == id) {
                    if (actor.removed) {
                        return null;
                    }
                    return actor;
                }
            }
        }
        return null;
    }

    /**
     * Text that matches an emote becomes an icon bubble instead of text. The bubble starts 30 px
     * above the head, and updateNameTag() then keeps it at nameTagOffset.
     */
    public final void setNameText(String text, boolean z) {
        if (nameTag == null) {
            nameTag = new InfoPopup();
        }
        short emoteIndex;
        if ((emoteIndex = GamePacketSender.findEmoteIndex(text)) == -1) {
            nameTag.setText(text, true);
        } else {
            nameTag.setIcon(emoteIndex);
        }
        nameTag.setPosition(x, y - height - 30);
    }

    /**
     * Axis-at-a-time steering: x is closed first, and y moves only once x is within speed of
     * targetX. Each step is a full speed or verticalSpeed, so the actor halts up to speed pixels
     * short on either axis.
     */
    public final void moveToTarget() {
        if (MathUtil.abs(x - targetX) > speed) {
            velocityY = 0;
            state = 1;
            if (MathUtil.abs(x - targetX) > speed) {
                if (x > targetX) {
                    velocityX = -speed;
                    direction = 0;
                    return;
                }
                velocityX = speed;
                direction = 2;
                return;
            }
            velocityX = targetX - x;
            return;
        }
        // Moving up uses verticalSpeed when isAggressiveOnView() is true. Moving down uses speed
        // only on land outside mapMode 4 and the login form, and verticalSpeed otherwise.
        if (MathUtil.abs(y - targetY) > speed) {
            velocityX = 0;
            state = 1;
            if (MathUtil.abs(y - targetY) > speed) {
                if (y > targetY) {
                    if (isAggressiveOnView()) {
                        velocityY = -verticalSpeed;
                    } else {
                        velocityY = -speed;
                    }
                    direction = 1;
                    return;
                }
                if (TileMap.mapMode != 4 && seaState == 0 && PirateWarCanvas.screen != PirateWarCanvas.loginForm) {
                    velocityY = speed;
                } else {
                    velocityY = verticalSpeed;
                }
                direction = 3;
                return;
            }
            velocityY = targetY - y;
            return;
        }
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * Returns false for any actor that is not removed and either has a non-zero kind or leaves a
     * trail; removed actors and trail-less kind 0 actors return true.
     */
    public final boolean canMove() {
        if (!removed && (kind != 0 || leavesTrail)) {
            return false;
        }
        return true;
    }

    public final void drawNameplate(Graphics2 graphics2) {
        if (hidden) {
            return;
        }
        // A 30 px bar centred on x, 4 px above the head and lifted by any hop; level 100 and above
        // switches to bar style 106.
        int barY = y - bounceHeight - height - 4;
        int barX = x - 15;
        int style = 102;
        if (level >= 100) {
            style = 106;
        }
        BattleHud.drawValueBar(graphics2, (byte) style, hp, maxHp, barX, barY, 0, 3, 30, -1, false, 0, false);
    }

    /**
     * Makes the current position both the steering goal and the home point, and stops all motion.
     */
    public final void resetTargetSpawn() {
        targetX = x;
        targetY = y;
        homeX = x;
        homeY = y;
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * Ends movement and enters state 4. The death arc starts only on the first call, while dead is
     * still false. The body flies away from the killer: with no killer or a killer to the left it
     * moves right at 12, with effect 82 spawned 10 px to that side.
     */
    public void onKilled(Actor killer) {
        stopMoving();
        if (hidden) {
            hidden = false;
        }
        if (state != 4) {
            state = 4;
        }
        if (!dead) {
            dead = true;
            justDied = false;
            deathTicks = 0L;
            deathX = x;
            deathY = y;
            deathVelocityY = -12;
            deathSpin = 0;
            if (killer == null || killer.x < x) {
                deathVelocityX = 12;
                BattleScreen.spawnEffect((short) 82, 0, x + 10, y, (byte) 2, this);
                return;
            }
            deathVelocityX = -12;
            BattleScreen.spawnEffect((short) 82, 0, x - 10, y, (byte) 0, this);
        }
    }

    /**
     * Stands the actor still without cutting short an Animator sequence, a finishing action or
     * state 4.
     */
    public void stopMoving() {
        animTick = 0;
        velocityY = 0;
        velocityX = 0;
        targetX = x;
        targetY = y;
        if (state != 2 && state != 4 && state != 3) {
            state = 0;
        }
    }

    /**
     * Same stop as stopMoving() but leaves state and animTick alone.
     */
    public final void stopWalk() {
        velocityY = 0;
        velocityX = 0;
        targetX = x;
        targetY = y;
    }

    /**
     * Uses a greater-or-equal test against speed, so an axis exactly speed pixels away still gets
     * one more step; horizontalFirst picks which axis is worked first.
     */
    public final void updateSteering() {
        if (horizontalFirst) {
            if (MathUtil.abs(x - targetX) >= speed) {
                moveHorizontal();
                return;
            }
            if (MathUtil.abs(y - targetY) >= speed) {
                moveVertical();
                return;
            }
            velocityX = 0;
            velocityY = 0;
            return;
        }
        if (MathUtil.abs(y - targetY) >= speed) {
            moveVertical();
            return;
        }
        if (MathUtil.abs(x - targetX) >= speed) {
            moveHorizontal();
            return;
        }
        velocityX = 0;
        velocityY = 0;
    }

    private void moveHorizontal() {
        velocityY = 0;
        state = 1;
        if (MathUtil.abs(x - targetX) >= speed) {
            // A target at the same x counts as to the left, but moveHorizontal is only reached
            // when the gap is at least speed.
            if (x >= targetX) {
                velocityX = -speed;
                direction = 0;
                return;
            }
            velocityX = speed;
            direction = 2;
            return;
        }
        velocityX = targetX - x;
    }

    private void moveVertical() {
        velocityX = 0;
        state = 1;
        if (MathUtil.abs(y - targetY) >= speed) {
            // Upward and downward steps both use verticalSpeed when isAggressiveOnView() is true,
            // unlike moveToTarget(), which also checks the map mode for downward steps.
            if (y > targetY) {
                if (isAggressiveOnView()) {
                    velocityY = -verticalSpeed;
                } else {
                    velocityY = -speed;
                }
                direction = 1;
                return;
            }
            if (isAggressiveOnView()) {
                velocityY = verticalSpeed;
            } else {
                velocityY = speed;
            }
            direction = 3;
            return;
        }
        velocityY = targetY - y;
    }

    /**
     * Sets a straight-line velocity along the current direction; a direction outside 0 to 3 leaves
     * velocity unchanged.
     */
    public final void applyVelocity(int velocity) {
        switch (direction) {
            case 0:
                velocityY = 0;
                velocityX = -velocity;
                return;
            case 1:
                velocityY = -velocity;
                velocityX = 0;
                return;
            case 2:
                velocityY = 0;
                velocityX = velocity;
                break;
            case 3:
                velocityY = velocity;
                velocityX = 0;
                return;
            default:
                break;
        }
    }

    public void onSkillAttempt(Path path, ObjectList targets) {}

    public void onSkillHit(Path path, ObjectList targets) {}

    /**
     * Revives the actor: it clears buffs, effects and missiles, restores the saved outfit, refills
     * hp and mp, turns the return timer off and spawns effect 83. For the hero it also sends the
     * new position to the server.
     */
    public void reset() {
        dead = false;
        buffs.clear();
        effects.clear();
        missiles.clear();
        restoreSavedParts();
        state = 0;
        returnTimer = -1;
        mp = maxMp;
        hp = maxHp;
        BattleScreen.spawnEffect((short) 83, 0, 0, 0, typeId, kind, (byte) direction, this);
        if (this == BattleScreen.hero) {
            GamePacketSender.getInstance().sendPosition((short) x, (short) y);
        }
    }

    /**
     * Draws the target panel at the top right. The header shows name and level, and kind 2 actors
     * get a plain centred name with the bar shifted 14 px left. Bar choice uses getKind(), not the
     * kind field: 99 shows TileMap.flagY against flagZ, kinds other than 0 and 2 show hp, and
     * kinds 0 and 2 show TileMap.labels as text lines instead.
     */
    public void drawOverlayBars(Graphics2 graphics2, int barX, int rowY) {
        int shift = 0;
        int barStyle = 3;
        GameHud.drawTopPanel(graphics2, Screen.width - panelWidth - 4, rowY - 1, panelWidth, 36);
        int hpStyle = 102;
        if (PirateWarCanvas.lowResolution && kind != 2) {
            GameHud.drawShadowText(graphics2, this.name + " (" + level + ")", barX + 48, rowY, 1);
            rowY += 13;
        } else {
            String name = this.name;
            if (getKind() == 99) {
                name = Strings.titlePrefix + " " + TileMap.incrementPhase();
            }
            if (kind != 2) {
                int color = 0;
                int levelGap;
                // Enemies (kind 1) above the hero's level are coloured by the gap: 1 to 2 gives
                // colour 5, 3 to 4 gives 3, and 5 or more gives 6. Example: hero 10, enemy 13
                // gives a gap of 3 and colour 3.
                if (kind == 1 && (levelGap = level - BattleScreen.hero.level) > 0) {
                    if (levelGap <= 2) {
                        color = 5;
                    } else if (levelGap <= 4) {
                        color = 3;
                    } else {
                        color = 6;
                    }
                }
                barStyle = 2;
                GameHud.drawTextWithIcon(graphics2, name, Screen.width - panelWidth / 2 - 3, rowY + 1, 2, (byte) color);
                rowY += PirateWarCanvas.lineHeight;
                // From level 100 a small header icon and superLevel replace the plain level text,
                // and the bar uses style 106.
                if (level >= 100) {
                    graphics2.drawRegion(BattleHud.altHeaderImage, 0, 22, 10, 11, 0, barX - 14, rowY + 5, 3);
                    GameHud.drawTextWithIcon(graphics2, new StringBuffer().append(superLevel).toString(), barX - 1, rowY - 3, 2, (byte) 1);
                    hpStyle = 106;
                } else {
                    GameHud.drawShadowText(graphics2, Strings.levelLabel + level, barX - 6, rowY - 3, 2);
                }
            } else {
                shift = 14;
                GameHud.drawShadowText(graphics2, name, Screen.width - panelWidth / 2 - 3, rowY + 1, 2);
                rowY += PirateWarCanvas.lineHeight;
            }
        }
        if (getKind() == 99) {
            graphics2.setColor(-3426402);
            graphics2.fillRect(barX + 8 - shift - 2, rowY - 1, 46, 8);
            BattleHud.drawValueBar(graphics2, (byte) 102, TileMap.flagY, TileMap.flagZ, barX + 8 - shift - 1, rowY, 10, 6, 44, barStyle, false, displayedHp, false);
            return;
        }
        if (getKind() != 0 && getKind() != 2) {
            graphics2.setColor(-3426402);
            graphics2.fillRect(barX + 9 - shift - 2, rowY - 2, 46, 8);
            BattleHud.drawValueBar(graphics2, PirateWarCanvas.lowGraphic ? (byte) 104 : (byte) hpStyle, hp, maxHp, barX + 9 - shift - 1, rowY - 1, 10, 6, 44, barStyle, false, displayedHp, false);
        } else if (TileMap.labels != null) {
            int lift = 0;
            // With two or more label lines, each line is pulled up 3 px and the line spacing
            // shrinks by 3 so they fit.
            if (TileMap.labels.length >= 2) {
                lift = 3;
            }
            for (int i = 0; i < TileMap.labels.length; i++) {
                GameHud.drawSmallText(graphics2, TileMap.labels[i], barX + 17, rowY - lift + (PirateWarCanvas.lineHeight - lift) * i, 2, (byte) 0);
            }
            return;
        }
    }

    public final void drawBodyAt(Graphics2 graphics2, int drawX, int drawY) {
        drawParts(graphics2, drawX, drawY, frame, facing, true);
    }

    /**
     * Builds the body from part sprites in the facing's draw order. Each
     * partOffsets[frameIndex][row] entry picks the part's sub-frame and adds dx and dy to the
     * part's own offsets. frameIndex must be a valid partOffsets row, and every found part must
     * have that sub-frame. Example: frame 0, head row {0, -5, -42} draws head sub-frame 0 at drawX
     * - 5 and drawY - 42 plus the part's offsets.
     */
    public final void drawParts(Graphics2 graphics2, int drawX, int drawY, int frameIndex, int facing, boolean animate) {
        if (facing != 2) {
            for (int i = 0; i < drawOrderLeft.length; i++) {
                int slot = drawOrderLeft[i];
                Frame partSprite = getPartSpriteForMode(slot);
                int row = slot;
                if (slot == 6) {
                    row = 3;
                }
                if (partSprite != null && partSprite.parts != null) {
                    SpriteTable.drawSprite(graphics2, partSprite.parts[partOffsets[frameIndex][row][0]].spriteId,
                            drawX + partOffsets[frameIndex][row][1] + partSprite.parts[partOffsets[frameIndex][row][0]].offsetX,
                            drawY + partOffsets[frameIndex][row][2] + partSprite.parts[partOffsets[frameIndex][row][0]].offsetY, 0, 0);
                    // The eye overlay is a 5x5 cell of hudImage7 chosen by blinkState (row 0 or
                    // 5), placed 3 px right and 6 px down from the head; it is drawn only for
                    // heads that canBlink() accepts.
                    if (animate && !PirateWarCanvas.lowGraphic && row == 0 && canBlink() && blinkState < 2) {
                        graphics2.drawRegion(GameHud.hudImage7, 0, blinkState * 5, 5, 5, 0,
                                drawX + partOffsets[frameIndex][row][1] + partSprite.parts[partOffsets[frameIndex][row][0]].offsetX + 3,
                                drawY + partOffsets[frameIndex][row][2] + partSprite.parts[partOffsets[frameIndex][row][0]].offsetY + 6, 0);
                    }
                }
            }
            return;
        }
        // Facing 2 mirrors the body: x offsets are subtracted, the sprite is drawn with flags 2
        // and 24, and the eye cell is placed 8 px to the left.
        for (int i = 0; i < drawOrderRight.length; i++) {
            int slot = drawOrderRight[i];
            Frame partSprite = getPartSpriteForMode(slot);
            int row = slot;
            if (slot == 6) {
                row = 3;
            }
            if (partSprite != null && partSprite.parts != null) {
                SpriteTable.drawSprite(graphics2, partSprite.parts[partOffsets[frameIndex][row][0]].spriteId,
                        drawX - partOffsets[frameIndex][row][1] - partSprite.parts[partOffsets[frameIndex][row][0]].offsetX,
                        drawY + partOffsets[frameIndex][row][2] + partSprite.parts[partOffsets[frameIndex][row][0]].offsetY, 2, 24);
                if (animate && !PirateWarCanvas.lowGraphic && row == 0 && canBlink() && blinkState < 2) {
                    graphics2.drawRegion(GameHud.hudImage7, 0, blinkState * 5, 5, 5, 2,
                            drawX - partOffsets[frameIndex][row][1] - partSprite.parts[partOffsets[frameIndex][row][0]].offsetX - 8,
                            drawY + partOffsets[frameIndex][row][2] + partSprite.parts[partOffsets[frameIndex][row][0]].offsetY + 6, 0);
                }
            }
        }
    }

    /**
     * Only the listed head ids have an eye overlay; hat 460 turns the overlay off whatever the
     * head.
     */
    private boolean canBlink() {
        if (hatPart == 460) {
            return false;
        }
        if (headPart != 0 && headPart != 487 && headPart != 488 && headPart != 489 && headPart != 573 && headPart != 574 && headPart != 575) {
            return false;
        }
        return true;
    }

    /**
     * Maps a slot to its part id, with the visibility flags removing legs, weapon, hat or offhand.
     * A missing or -1 id returns null, and drawParts then skips that slot.
     */
    private Frame getPartSprite(int slot) {
        Frame part = null;
        short partId = -1;
        switch (slot) {
            case 0:
                partId = headPart;
                break;
            case 1:
                if (showLegs) {
                    partId = legPart;
                }
                break;
            case 2:
                partId = bodyPart;
                break;
            case 3:
                if (showWeapon) {
                    partId = weaponPart;
                }
                break;
            case 4:
                if (hideHat == 0) {
                    partId = hatPart;
                }
                break;
            case 5:
                partId = hairPart;
                break;
            case 6:
                if (hideOffhand == 0) {
                    partId = offhandPart;
                }
                break;
            default:
                break;
        }
        if (partId >= 0) {
            part = PartCatalog.findPart(partId);
        }
        return part;
    }

    private Frame getPartSpriteForMode(int slot) {
        // others use a fixed outfit per profession in this low-graphics screen
        if (this != BattleScreen.hero && PirateWarCanvas.lowGraphic && PirateWarCanvas.townScreen != null && PirateWarCanvas.screen == PirateWarCanvas.townScreen) {
            Frame part = null;
            short partId;
            // Kind 1 actors with a custom look keep their real parts; otherwise head, legs and
            // body come from a fixed set and only the weapon is their own.
            if (kind == 1) {
                if (customLook != 0) {
                    return getPartSprite(slot);
                }
                if (slot == 0) {
                    partId = 8;
                } else if (slot == 1) {
                    partId = 10;
                } else if (slot == 2) {
                    partId = 9;
                } else if (slot == 3) {
                    partId = weaponPart;
                } else {
                    partId = -1;
                }
            } else if (slot == 0) {
                partId = 0;
            } else {
                switch (profession) {
                    case 1:
                        if (slot == 1) {
                            partId = 4;
                            break;
                        }
                        if (slot == 2) {
                            partId = 3;
                            break;
                        }
                        if (slot == 5) {
                            partId = 1;
                            break;
                        }
                        if (slot == 3) {
                            partId = weaponPart;
                            break;
                        }
                        partId = -1;
                        break;
                    case 2:
                        if (slot == 1) {
                            partId = 27;
                            break;
                        }
                        if (slot == 2) {
                            partId = 26;
                            break;
                        }
                        if (slot == 5) {
                            partId = 24;
                            break;
                        }
                        if (slot == 3) {
                            partId = weaponPart;
                            break;
                        }
                        partId = -1;
                        break;
                    case 3:
                        if (slot == 1) {
                            partId = 31;
                            break;
                        }
                        if (slot == 2) {
                            partId = 30;
                            break;
                        }
                        if (slot == 5) {
                            partId = 28;
                            break;
                        }
                        if (slot == 3) {
                            partId = weaponPart;
                            break;
                        }
                        partId = -1;
                        break;
                    case 4:
                        if (slot == 1) {
                            partId = 35;
                            break;
                        }
                        if (slot == 2) {
                            partId = 34;
                            break;
                        }
                        if (slot == 5) {
                            partId = 32;
                            break;
                        }
                        if (slot == 3) {
                            partId = weaponPart;
                            break;
                        }
                        partId = -1;
                        break;
                    case 5:
                        if (slot == 1) {
                            partId = 39;
                            break;
                        }
                        if (slot == 2) {
                            partId = 38;
                            break;
                        }
                        if (slot == 5) {
                            partId = 36;
                            break;
                        }
                        if (slot == 3) {
                            partId = weaponPart;
                            break;
                        }
                        partId = -1;
                        break;
                    default:
                        if (slot == 1) {
                            partId = 4;
                            break;
                        }
                        if (slot == 2) {
                            partId = 3;
                            break;
                        }
                        if (slot == 5) {
                            partId = 1;
                            break;
                        }
                        if (slot == 3) {
                            partId = weaponPart;
                            break;
                        }
                        partId = -1;
                        break;
                }
            }
            if (partId >= 0) {
                part = PartCatalog.findPart(partId);
            }
            return part;
        }
        return getPartSprite(slot);
    }

    /**
     * offsetY is read from index 2, the y offset, so the vertical placement follows the dy of the
     * row.
     */
    public static void drawDialog(Graphics2 graphics2, int partId, int row, int drawX, int drawY, int n) {
        Frame part = null;
        if (partId >= 0) {
            part = PartCatalog.findPart((short) partId);
        }
        if (part != null && part.parts != null) {
            // Uses the frame 0 offsets of the given row, so one part is drawn as it sits in the
            // first standing pose.
            int offsetY = partOffsets[0][row][2];
            SpriteTable.drawSprite(graphics2, part.parts[partOffsets[0][row][0]].spriteId,
                    drawX + partOffsets[0][row][1] + part.parts[partOffsets[0][row][0]].offsetX,
                    drawY + offsetY + part.parts[partOffsets[0][row][0]].offsetY, 0, 0);
        }
    }

    /**
     * Moves the head group 38 px down so it sits near the given point: the frame 0 head dy of -42
     * becomes -4.
     */
    public void drawEquipment(Graphics2 graphics2, int drawX, int drawY, int facing) {
        short hat = -1;
        if (hideHat == 0) {
            hat = hatPart;
        }
        drawEquipmentParts(graphics2, headPart, hairPart, hat, drawX, drawY + 38, facing);
    }

    /**
     * Portrait pass over head, hair and hat using portraitSlots rows from frame 0. facing is
     * passed straight to the sprite transform, and any value other than 0 takes the mirrored
     * branch with flag 24.
     */
    public static void drawEquipmentParts(Graphics2 graphics2, short head, short hair, short hat, int drawX, int drawY, int facing) {
        for (int i = 0; i < 3; i++) {
            int row = portraitSlots[i];
            Frame part = null;
            if (i == 0 && head >= 0) {
                part = PartCatalog.findPart(head);
            } else if (i == 1 && hair >= 0) {
                part = PartCatalog.findPart(hair);
            } else if (i == 2 && hat >= 0) {
                part = PartCatalog.findPart(hat);
            }
            if (part != null && part.parts != null) {
                if (facing == 0) {
                    SpriteTable.drawSprite(graphics2, part.parts[partOffsets[0][row][0]].spriteId,
                            drawX + partOffsets[0][row][1] + part.parts[partOffsets[0][row][0]].offsetX,
                            drawY + partOffsets[0][row][2] + part.parts[partOffsets[0][row][0]].offsetY, facing, 0);
                } else {
                    SpriteTable.drawSprite(graphics2, part.parts[partOffsets[0][row][0]].spriteId,
                            drawX - partOffsets[0][row][1] - part.parts[partOffsets[0][row][0]].offsetX,
                            drawY + partOffsets[0][row][2] + part.parts[partOffsets[0][row][0]].offsetY, facing, 24);
                }
            }
        }
    }

    public void onIdle() {}

    public final void refreshEquipMenu() {
        ObjectList items;
        (items = new ObjectList()).add(new MenuItem(menuLabel, 2, this));
        if (getQuests().size() > 0) {
            items.add(new MenuItem(Strings.inspectLabel, 0, this));
        }
        PirateWarCanvas.popupB.openTextEntry(items, title, typeId, kind, false, 0, false);
    }

    /**
     * Makes the current target the selection and offers the town screen's actions. A challenge
     * entry appears when only the hero rides; a block entry appears when only this actor rides.
     * BattleScreen.hero must be set.
     */
    public final void openContextMenu() {
        BattleScreen.selected = BattleScreen.target;
        ObjectList items;
        (items = new ObjectList()).add(PirateWarCanvas.townScreen.attackOption);
        items.add(PirateWarCanvas.townScreen.tradeOption);
        items.add(PirateWarCanvas.townScreen.inviteOption);
        items.add(PirateWarCanvas.townScreen.partyOption);
        items.add(PirateWarCanvas.townScreen.guildOption);
        items.add(PirateWarCanvas.townScreen.leaveOption);
        if (vehicle == null && BattleScreen.hero.vehicle != null) {
            items.add(PirateWarCanvas.townScreen.challengeOption);
        }
        if (vehicle != null && BattleScreen.hero.vehicle == null) {
            items.add(PirateWarCanvas.townScreen.blockOption);
        }
        PirateWarCanvas.popupB.openList(items, 2, Strings.optionsTitle);
    }

    private ObjectList getQuests() {
        ObjectList quests = new ObjectList();
        for (int i = 0; i < Player.questList.size(); i++) {
            Quest quest;
            // A quest is listed if this actor is either its target or its levelLimit.
            if ((quest = (Quest) Player.questList.get(i)).targetId == typeId || quest.levelLimit == typeId) {
                quests.add(quest);
            }
        }
        return quests;
    }

    public MenuItem createMenuItem() {
        return null;
    }

    public final void restoreSavedParts() {
        headPart = savedHeadPart;
        bodyPart = savedBodyPart;
        legPart = savedLegPart;
        hairPart = savedHairPart;
    }

    /**
     * Equipment layout: 0 weapon, 1 hat (0 means none), 3 body, 5 legs; head and hair are kept.
     * The snapshot is taken before updateFacePattern(), so a running transformation can change the
     * visible parts while the saved outfit still holds the real one.
     */
    public final void applyEquipment(short[] parts) {
        weaponPart = parts[0];
        hatPart = parts[1];
        if (hatPart == 0) {
            hatPart = -1;
        }
        bodyPart = parts[3];
        legPart = parts[5];
        savedHeadPart = headPart;
        savedBodyPart = bodyPart;
        savedLegPart = legPart;
        savedHairPart = hairPart;
        updateFacePattern();
        // Professions 4 and 2 derive weaponStyle from specific weapon ids. Other professions, and
        // profession 2 with an unlisted weapon, keep the previous style.
        if (profession == 4) {
            switch (weaponPart) {
                case 6:
                case 227:
                case 463:
                    weaponStyle = 0;
                    return;
                case 177:
                case 246:
                    weaponStyle = 2;
                    return;
                case 182:
                    weaponStyle = 1;
                    return;
                case 262:
                    weaponStyle = 3;
                    return;
                case 467:
                    weaponStyle = 4;
                    return;
                default:
                    weaponStyle = 0;
                    return;
            }
        }
        if (profession == 2) {
            switch (weaponPart) {
                case 5:
                case 225:
                case 244:
                case 260:
                case 461:
                    weaponStyle = 0;
                    return;
                case 183:
                    weaponStyle = 1;
                    return;
                case 465:
                    weaponStyle = 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses its own layout: 0 head, 1 body, 2 legs, 3 weapon.
     */
    public final void restoreParts(short[] parts) {
        headPart = parts[0];
        bodyPart = parts[1];
        legPart = parts[2];
        weaponPart = parts[3];
    }

    /**
     * The first effect that is active and not expired supplies head, body and leg ids from its
     * pivotX, pivotY and delay fields, and hides the hair.
     */
    public final void updateFacePattern() {
        for (int i = 0; i < effects.size(); i++) {
            SpriteEntity spriteEntity;
            if ((spriteEntity = (SpriteEntity) effects.get(i)).active && !spriteEntity.expired) {
                headPart = spriteEntity.pivotX;
                bodyPart = spriteEntity.pivotY;
                legPart = spriteEntity.delay;
                hairPart = -1;
                return;
            }
        }
    }

    /**
     * Partial update in the applyEquipment() layout plus 6 head and 7 hair, so the array needs at
     * least 8 entries. Negative entries leave a part alone, and -2 in slot 1 removes both hat and
     * hair. The saved outfit is not updated.
     */
    public final void mergeEquipment(short[] parts) {
        if (parts[0] >= 0) {
            weaponPart = parts[0];
        }
        if (parts[1] == -2) {
            hatPart = -1;
        } else if (parts[1] >= 0) {
            hatPart = parts[1];
            if (hatPart == 0) {
                hatPart = -1;
            }
        }
        if (parts[3] >= 0) {
            bodyPart = parts[3];
        }
        if (parts[5] >= 0) {
            legPart = parts[5];
        }
        if (parts[1] == -2) {
            hairPart = -1;
        } else if (parts[7] >= 0) {
            hairPart = parts[7];
        }
        if (parts[6] >= 0) {
            headPart = parts[6];
        }
    }

    public void onRemove() {}

    public void onEffect(int n) {}

    public void onSignal(byte b) {}

    public final void setSpeed(int speed, int verticalSpeed) {
        this.speed = speed;
        this.verticalSpeed = verticalSpeed;
    }

    /**
     * Action 2 snaps the actor to a map edge when within 100 px of it, keeping the old x in
     * targetX so it walks back in. Action 1 hides it for 6 animation ticks, spawning effect 32 in
     * auto-attack mode. Action 3 places it by the current tile's row in TileMap.tileTable.
     */
    public final void castSpellTrigger(byte action) {
        if (action == 2) {
            if (x < 100) {
                targetX = x;
                x = 0;
                return;
            }
            if (x > PirateWarCanvas.mapPanel.pixelWidth - 100) {
                targetX = x;
                x = PirateWarCanvas.mapPanel.pixelWidth;
                return;
            }
        } else if (action == 1) {
            hidden = true;
            hiddenTimer = 6;
            if (BattleScreen.autoAttack) {
                BattleScreen.spawnEffect((short) 32, 0, x, y, typeId, kind, (byte) facing, null);
                return;
            }
        } else if (action == 3) {
            int spawnX = 0;
            int row = -1;
            // Finds the tileTable row whose column 0 is the current tile; with no match action 3
            // does nothing.
            for (int i = 0; i < TileMap.tileTable.length; i++) {
                if (TileMap.tileTable[i][0] == PirateWarCanvas.mapPanel.currentTile) {
                    spawnX = TileMap.tileTable[i][3];
                    row = i;
                    break;
                }
            }
            if (row == -1) {
                return;
            }
            // With scene objects present, the spawn x follows the last one: spacing is 40, 20 past
            // 6 objects, and 5 past 10. Example: 8 objects, last x 300, column 5 value 1 gives
            // 320.
            if (BattleScreen.sceneObjects.size() > 0) {
                int spacing = 40;
                if (BattleScreen.sceneObjects.size() > 6) {
                    spacing = 20;
                }
                if (BattleScreen.sceneObjects.size() > 10) {
                    spacing = 5;
                }
                if (BattleScreen.sceneObjects.size() > 0) {
                    Actor last = (Mob) BattleScreen.sceneObjects.get(BattleScreen.sceneObjects.size() - 1);
                    if (row != -1) {
                        spawnX = last.x + TileMap.tileTable[row][5] * spacing;
                    }
                }
            }
            setTarget((byte) TileMap.tileTable[row][2], spawnX, TileMap.tileTable[row][4]);
            return;
        }
    }

    /**
     * Main animation step for regular actors: it picks the frame for the state, updates facing,
     * runs the hop, and counts down the hidden timer. State 4 only holds frame 38 and the hop, and
     * leaves facing and hiding unchanged.
     */
    public final void updateAnimation() {
        animTick++;
        if (state != 0 && state != 4) {
            idleFlag = false;
        }
        switch (state) {
            case 0:
                animateStill();
                break;
            case 1:
                {
                    int[] frames = walkFrames;
                    if (isAggressiveOnView() && mob != null) {
                        frames = standFrames;
                    } else if (PirateWarCanvas.frameCounter % 3 == 0) {
                        // Every third frame, a walking actor that leaves a trail drops a footprint
                        // on tile kind 0.
                        if (PirateWarCanvas.mapPanel.kindAtPixel(x, y) == 0 && leavesTrail) {
                            BattleScreen.spawnFootprint((byte) 0, x, y, facing, footprintIndex++);
                        }
                        if (footprintIndex > 100) {
                            footprintIndex = 0;
                        }
                    }
                    if (animTick > frames.length - 1) {
                        animTick = 0;
                    }
                    // Walking stops only when there is no velocity, no waypoints and keepWalking
                    // is off.
                    if (velocityX == 0 && velocityY == 0 && waypoints == null && !keepWalking) {
                        state = 0;
                        animTick = 0;
                    }
                    frame = frames[animTick];
                    break;
                }
            case 2:
                updateAnimator();
                break;
            case 3:
                finishAction();
                break;
            case 4:
                frame = 38;
                updateRecoil();
                return;
            case 5:
                frame = 60;
                break;
            default:
                break;
        }
        updateFacing();
        // Weapon and legs hidden during an Animator sequence are shown again once the state leaves
        // 2. Hidden actors count down hiddenTimer before they reappear.
        if (state != 2) {
            updateRecoil();
            if (!showWeapon) {
                showWeapon = true;
            }
            if (!showLegs) {
                showLegs = true;
            }
            if (hidden) {
                if (hiddenTimer > 0) {
                    hiddenTimer--;
                    return;
                }
                hidden = false;
            }
        }
    }

    /**
     * Loops the 13-entry idle sequence, wrapping animTick to 0 past its end.
     */
    public void animateStill() {
        if (animTick > standFrames.length - 1) {
            animTick = 0;
        }
        frame = standFrames[animTick];
    }

    /**
     * Alternative animation for actors with per-state frame lists: state 2 and 3 sequences end
     * back in state 0 with motion stopped. stateFrames needs a row for every state value it can
     * see. While riding a mob, walking uses row 0.
     */
    public final void updateStateAnimation() {
        animTick++;
        if (stateFrames == null) {
            return;
        }
        int state = this.state;
        if (isAggressiveOnView() && mob != null && this.state == 1) {
            state = 0;
        }
        if (animTick > stateFrames[state].length - 1) {
            animTick = 0;
            if (this.state == 3 || this.state == 2) {
                this.state = 0;
                velocityX = 0;
                velocityY = 0;
            }
        }
        if (this.state == 1 && velocityX == 0 && velocityY == 0) {
            this.state = 0;
            animTick = 0;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
    }

    /**
     * The Animator's -1 marks the end of the sequence: the animator is dropped and the actor
     * stands still.
     */
    public void updateAnimator() {
        if (animator != null) {
            int nextFrame;
            if ((nextFrame = animator.nextFrame()) == -1) {
                animator = null;
                state = 0;
                stopMoving();
                return;
            }
            frame = nextFrame;
        }
    }

    /**
     * Vertical moves (direction 1) face towards targetX and keep their facing when x is equal.
     * Horizontal moves force facing 0 or 2, and direction 3 leaves facing as it was. Example:
     * moving up with targetX > x gives facing 2.
     */
    public final void updateFacing() {
        if (direction == 1 || direction == 2) {
            if (targetX > x) {
                facing = 2;
            } else if (targetX < x) {
                facing = 0;
            }
        }
        if (direction == 0 && facing == 2) {
            facing = 0;
            return;
        }
        if (direction == 2 && facing == 0) {
            facing = 2;
        }
    }

    public void finishAction() {
        state = 0;
    }

    /**
     * Marker priority is 3 over 1 over 2: quests aimed at this actor map kind 0, 1, 2 to markers
     * 1, 2, 3. A levelLimit match sets 2 only when no marker is set yet. The scan stops once 3 is
     * reached.
     */
    public final void updateQuestMarker() {
        questMarker = 0;
        for (int i = 0; i < Player.questList.size(); i++) {
            Quest quest;
            if ((quest = (Quest) Player.questList.get(i)).targetId == typeId) {
                if (questMarker == 0) {
                    if (quest.kind == 0) {
                        questMarker = 1;
                    }
                    if (quest.kind == 1) {
                        questMarker = 2;
                    }
                    if (quest.kind == 2) {
                        questMarker = 3;
                    }
                } else if (questMarker == 1) {
                    if (quest.kind == 2) {
                        questMarker = 3;
                    }
                } else if (questMarker == 2) {
                    if (quest.kind == 0) {
                        questMarker = 1;
                    }
                    if (quest.kind == 2) {
                        questMarker = 3;
                    }
                }
            } else if (quest.levelLimit == typeId && questMarker == 0) {
                questMarker = 2;
            }
            if (questMarker == 3) {
                return;
            }
        }
    }

    /**
     * Blink cycle: after the wait, ticks 1 and 6 to 7 show open eyes and ticks 2 to 5 closed ones.
     * Tick 8 starts a new wait of 50 to 100 ticks, or 20 to 70 for profession 4. While
     * Player.eyesClosed is set, the hero's eyes stay closed.
     */
    public final void updateBlink() {
        if (this == BattleScreen.hero && Player.eyesClosed) {
            blinkState = 1;
            return;
        }
        if (blinkState < 2) {
            blinkTick++;
            if (blinkTick > 1 && blinkTick < 6) {
                blinkState = 1;
            } else {
                blinkState = 0;
            }
            if (blinkTick >= 8) {
                blinkTick = 0;
                blinkState = 2;
                if (profession != 4) {
                    blinkDelay = MathUtil.randomRange(50, 100);
                    return;
                }
                blinkDelay = MathUtil.randomRange(20, 70);
                return;
            }
        } else {
            blinkTick++;
            if (blinkTick >= blinkDelay) {
                blinkTick = 0;
                blinkState = 0;
            }
        }
    }

    /**
     * At most one effect per type: a repeat refreshes the existing lifetime, and for the hero it
     * also swaps in the new extras. Types 1002 and 1003 get a vertical offset, e.g. height 60
     * gives -60 / 2 + 5 = -25.
     */
    public final void addEffect(SpriteEntity spriteEntity) {
        for (int i = 0; i < effects.size(); i++) {
            SpriteEntity existing;
            if ((existing = (SpriteEntity) effects.get(i)).type == spriteEntity.type) {
                existing.setLifetime(spriteEntity.lifetime);
                if (this == BattleScreen.hero) {
                    existing.extras.clear();
                    existing.extras = spriteEntity.extras;
                }
                return;
            }
        }
        switch (spriteEntity.type) {
            case 1002:
                spriteEntity.yOffset = 0;
                break;
            case 1003:
                spriteEntity.yOffset = -height / 2 + 5;
                break;
            default:
                break;
        }
        effects.add(spriteEntity);
    }

    /**
     * Rebuilds the shared spawnOffsets from Chaser.spawnRoutes[0] plus MathUtil.nextNonZero(2)
     * jitter, so the values change for every actor. The route may have at most 3 entries of at
     * most 2 values each. randomOffset gets a value from 0 to 69.
     */
    public final void loadSpriteTables() {
        spawnFrames = new short[]{21, 34, 38};
        spawnOffsets = new int[3][];
        randomOffset = MathUtil.nextIntBelow(70);
        for (int i = 0; i < Chaser.spawnRoutes[0].length; i++) {
            spawnOffsets[i] = new int[2];
            for (int j = 0; j < Chaser.spawnRoutes[0][i].length; j++) {
                spawnOffsets[i][j] = Chaser.spawnRoutes[0][i][j] + MathUtil.nextNonZero(2);
            }
        }
    }

    public int getKind() {
        return 1;
    }

    /**
     * Keeps one missile per id. An existing one older than duration stays and nothing is added; a
     * younger one is replaced, which restarts it. Example: duration 30 with elapsed 40 adds
     * nothing, while elapsed 10 is replaced.
     */
    public final void addMissile(short id, short duration) {
        int i = 0;
        while (i < missiles.size()) {
            Missile missile;
            if ((missile = (Missile) missiles.get(i)).animFrame != id) {
                i++;
                continue;
            }
            if (missile.getElapsed() > duration) {
                return;
            }
            missiles.remove(missile);
            break;
        }
        Missile missile = new Missile(this, id, duration);
        missiles.add(missile);
    }

    public final void updateTarget() {
        // The single tick returnTimer passes through 0 on its way to -1 retargets home.
        if (returnTimer == 0) {
            targetX = homeX;
            targetY = homeY;
        }
        if (x == targetX && y == targetY) {
            return;
        }
        // Arriving within speed on both axes ends the move and stands the actor still, unless it
        // is in state 2, 3 or 4.
        if (MathUtil.abs(x - targetX) <= speed && MathUtil.abs(y - targetY) <= speed) {
            if (state != 2 && state != 3 && state != 4) {
                targetX = x;
                targetY = y;
                velocityX = 0;
                velocityY = 0;
                state = 0;
            }
            return;
        }
        updateSteering();
    }

    public void onStep() {}

    public void setTarget(byte b, int n, int n2) {}

    public final boolean isAttackable() {
        // pkState 2 and 3 make the actor not attackable; every other value allows attacks.
        if (pkState != 2 && pkState != 3) {
            return true;
        }
        return false;
    }

    public int getRank() {
        return -1;
    }

    /**
     * Text width plus 8, rounded up to even, plus 6 for the panel, with a minimum of 74. Example:
     * width 65 gives 73, rounded to 74, so the panel is 80.
     */
    public final void updateNameWidth() {
        nameWidth = TextStyle.PanelFont.stringWidth(name) + 8;
        nameWidth += nameWidth % 2;
        panelWidth = nameWidth + 6;
        if (panelWidth < 74) {
            panelWidth = 74;
        }
    }

    public final boolean isAggressiveOnView() {
        // True in map mode 4, at sea, on the login form, or in modes 5 and 8 before TileMap.ready;
        // the riding and vertical speed logic all depend on this.
        if (TileMap.mapMode != 4 && seaState == 0 && PirateWarCanvas.screen != PirateWarCanvas.loginForm && (TileMap.ready || TileMap.mapMode != 5 && TileMap.mapMode != 8)) {
            return false;
        }
        return true;
    }

    /**
     * Applies a skill to this actor alone by building a single-target list with its current hp and
     * handing it to the onSkillAttempt hook, which does nothing here.
     */
    public void applySpell(byte type, short skillId, short value) {
        ObjectList targets = new ObjectList();
        SpawnEntry spawnEntry;
        (spawnEntry = new SpawnEntry(typeId, kind)).setData(0, hp);
        targets.add(spawnEntry);
        Path path;
        (path = new Path((short) -1, skillId)).configure(type, skillId, value);
        onSkillAttempt(path, targets);
    }

    public static Actor findNpcByCode(short code) {
        // Scans from the start and returns the first kind 10 match, whether or not that actor is
        // removed.
        for (int i = 0; i < BattleScreen.entities.size(); i++) {
            Actor actor;
            if ((actor = (Actor) BattleScreen.entities.get(i)).kind == 10 && actor.npcCode == code) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Teleports the actor: it sets the position and goal, clears the hop and restarts the standing
     * loop.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        targetX = x;
        targetY = y;
        bounceHeight = 0;
        state = 0;
        animTick = 0;
    }

    public void onNet(short n, short n2, byte b) {}

    public void onDespawn() {}

    public void onTimeout() {}

    public void onPostUpdate() {}

    public void onEvent(GameEvent event) {}

    /**
     * Releases the shared tables; drawParts() and the portrait drawing read partOffsets and
     * portraitSlots, so cinitclone() must run again first. The style 2 and 3 shadows reload on
     * their next use.
     */
    public static void clears() {
        labels = null;
        counter = 0;
        shadowImage = null;
        shadow2Image = null;
        shadow3Image = null;
        spawnOffsets = null;
        partOffsets = null;
        portraitSlots = null;
    }
}
