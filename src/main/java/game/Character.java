/*
 * Defines a base on-screen actor that keeps position, movement, animation, equipment and combat
 * display state, and draws itself as a paper doll of up to seven body parts. Each part's position
 * for a given animation frame comes from a shared static offset table, combined with the part's
 * own sprite offsets. The tick methods (update, updateAnimation or advanceFrame, updateMovement,
 * updateWandering) move the actor and choose the frame and facing that draw and drawParts then
 * read. Subclasses override the empty hooks (think, spawnAt, receiveSkill, onBoardTimer and
 * others). The static tables are filled by cinitclone at class load and nulled by clears.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import game.com.silvershield.onepiece.ObjectTable;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import game.GameState;

/**
 * Base class for every actor kept in BattleScene.units. Most behaviour here reads or writes public
 * fields directly, so a subclass or the scene code can change any of them between ticks.
 */
public class Character extends PanelSkin {
    public String title = "";
    public String displayName = "";
    /**
     * Text queued here is shown by updateSpeech on the next update tick and then cleared.
     */
    public String pendingSpeech = null;
    /**
     * Label of the first entry in the talk menu built by showTalkMenu.
     */
    public String talkText = "";
    public static String[] names;
    /**
     * Reset to 0 both by cinitclone and by clears.
     */
    public static int counter;
    /**
     * Identity used by find, by the quest matching in relatedQuests and updateQuestMarker, and in
     * the packets sent from onScroll and revive.
     */
    public short typeId;
    public short groupId;
    /**
     * Matched instead of typeId when find is asked for kind 10, and always by findLinked.
     */
    public short linkId;
    public short skillId;
    /**
     * Only the lengths of these per-state arrays are read, by advanceFrame, to decide when an
     * animation wraps.
     */
    public int[][] animations;
    public int[] frameData;
    public short[] partIds;
    public int[] statValues;
    /**
     * Part ids for each drawing slot. A negative id makes partFor return null, so nothing is drawn
     * for that slot.
     */
    public short headPart = -1;
    public short bodyPart = -1;
    public short legPart = -1;
    public short weaponPart = -1;
    public short hatPart = -1;
    public short capePart = -1;
    public short backPart = -1;
    /**
     * Snapshot of head, body, legs and hat taken in setEquipment, which restoreParts writes back.
     * Weapon, cape and back are not part of it.
     */
    private short savedHead = -1;
    private short savedBody = -1;
    private short savedLeg = -1;
    private short savedHat = -1;
    public int posX;
    public int posY;
    /**
     * Subtracted from posX for every x used by draw, so the body, shadow and effects shift
     * together.
     */
    public int drawOffsetX;
    public int jumpHeight;
    /**
     * Kept ten times finer than pixels: draw divides it by 10. For example, -30 places the body 3
     * px below posY while riding.
     */
    public int mountHeight;
    public int mountBobSpeed;
    /**
     * Added to posX and posY once per update tick, and again in updateWandering for wandering
     * actors.
     */
    public int velocityX;
    public int velocityY;
    /**
     * Used as the horizontal and vertical margins in isVisible. height also lifts the name, hp
     * bar, speech bubble and icons above posY.
     */
    public int halfWidth;
    public int height;
    public int speed;
    /**
     * Used in place of speed for vertical steps while isRiding is true, and for downward steps in
     * moveToTarget in the same modes.
     */
    public int verticalSpeed;
    public int attackRange;
    public int viewRange;
    /**
     * Row of partOffsets used when drawing the body. It must stay within that table's row count.
     */
    public int frame;
    public int targetX;
    public int targetY;
    public int homeX;
    public int homeY;
    public int spawnX;
    public int spawnY;
    /**
     * Its sign decides which way updateWandering sends new targets and which screen edge removes
     * the actor. Below zero means targets to the right and removal past the right edge.
     */
    public int driftDirection;
    public long exp;
    public int maxExp;
    public int gold;
    public int attack;
    public int defense;
    public int pushX;
    public int pushY;
    public int critical;
    /**
     * Width of the info panel drawn by drawInfoPanel. measureName recomputes it with a floor of
     * 74.
     */
    private int panelWidth = 60;
    public int nameWidth;
    /**
     * Counted down by update while it is zero or more, so it comes to rest at -1. updateMovement
     * sends the actor home on the tick it reads 0, and revive sets -1 to stop that.
     */
    public int actionTimer = 0;
    private int soundTimer;
    public int debugValue;
    public int hitCount = 0;
    public int knockX;
    public int knockY;
    public int knockZ;
    public int knockVelocityX;
    public int knockVelocityY;
    public int hp;
    /**
     * Value shown by the hp gauges. update lets it lag and then slide down to hp after damage.
     */
    public int displayedHp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int level;
    public int strength;
    public int agility;
    public int intelligence;
    public int vitality;
    public int masteryLevel;
    public int potential;
    /**
     * drawName shows a status icon only for values 0 to 99, and drawStatusLevel picks the icon
     * from it.
     */
    public int statusLevel = -1;
    /**
     * Drives the frame choice in updateAnimation: 1 walks, 2 plays the controller, 3 finishes an
     * action, 4 is the knockback pose with frame 38, and 5 uses frame 60.
     */
    public int state;
    /**
     * 0 is left, 1 up, 2 right and 3 down, as applied by moveInDirection.
     */
    public int moveDirection;
    /**
     * 2 draws the body mirrored in drawParts. Any other value draws it unmirrored.
     */
    public int facing;
    public int actionId;
    private int turnCount = 0;
    public int actionParam;
    public int actionStep = 0;
    public int randomDelay;
    public int cooldown;
    /**
     * Ticks the actor stays hidden, counted down in updateAnimation.
     */
    public int hideTimer;
    public int frameIndex;
    /**
     * Gap in pixels between the head and the speech bubble, passed to updateSpeech by update.
     */
    public int speechOffset = 30;
    private int teleportTimer = 0;
    /**
     * While it is positive, a safe icon is shown. checkSafeTime zeroes it once more whole seconds
     * than this have passed since safeStartTime.
     */
    public int safeSeconds;
    public long safeStartTime = 0L;
    public long lastActionTime = 0L;
    public ItemData currentSkill;
    public Character lastTarget;
    public GameImage portrait;
    public static GameImage shadow;
    private static GameImage shadow2;
    private static GameImage shadow3;
    public ObjectTable attributes = new ObjectTable();
    public Toast speech;
    public ChaseAi chaseAi = null;
    /**
     * Supplies frames while state is 2 and is dropped by updateController when it reports -1.
     */
    public Controller controller;
    public byte team;
    /**
     * Passed to each footprint spawned in updateAnimation. Past 100 it wraps to 0, so the byte
     * never overflows.
     */
    private byte footprintIndex;
    public byte debugColor;
    public byte classType;
    public byte kind;
    public byte gender;
    public byte pose;
    /**
     * -1 shows no icon. Otherwise it selects a row of three frames in PanelSkin.animatedIcons.
     */
    public byte animatedIcon = -1;
    /**
     * Only values 0 to 2 get a rank icon in drawStatusIcons.
     */
    public byte rank = -1;
    /**
     * Frame of PanelSkin.questIcons, set by updateQuestMarker to 0, 1, 2 or 3.
     */
    public byte questMarker;
    public byte faction;
    public byte combatMode;
    public byte hairStyle = 0;
    public byte hairColor = 0;
    public byte onBoat;
    public byte vehicle;
    public byte emote;
    public byte hideCape = 0;
    public byte customLook;
    public byte titleIcon;
    private byte pendingFlag = 0;
    public byte optionCount = 0;
    public byte hideBack = 0;
    public byte weaponStyle = 0;
    public byte effectFlag = 0;
    public long lastHitTime;
    public long knockTicks;
    /**
     * Chooses whether stepTowardTarget moves along x or y first. onTurn flips it.
     */
    private boolean horizontalFirst;
    public boolean hidden;
    public boolean showWeapon = true;
    public boolean selected = false;
    public boolean showLegs = true;
    public boolean highlighted = false;
    public boolean frozen = false;
    public boolean knockedBack = false;
    public boolean knockbackDone = false;
    /**
     * Set when a wandering actor leaves the screen. find returns null for a matching actor that
     * has this set.
     */
    public boolean removed = false;
    public boolean attacking = false;
    /**
     * Makes walking leave footprints on tiles whose walk flag is 0, and stops isImmovable from
     * reporting true for kind 0.
     */
    public boolean leavesTracks = false;
    public boolean invincible = false;
    public boolean stunned;
    public boolean keepWalking;
    /**
     * A non-null path keeps a walking actor in state 1 even with zero velocity.
     */
    public short[] path;
    public short[] formationIds;
    public ActorList statusList = new ActorList();
    public ActorList effects = new ActorList();
    public ActorList attachments = new ActorList();
    public ActorList extraList = new ActorList();
    public byte direction = 0;
    public int targetIndex = 0;
    public int rewardValue = 0;
    public long lastSyncTime = 0L;
    /**
     * Static and shared by all characters; initFormation rebuilds it for everyone.
     */
    public static int[][] formationPositions;
    public ItemDef clan;
    /**
     * Drawn and ticked with this character only while isRiding is true and the mount's typeId
     * equals this typeId.
     */
    public Hero mount;
    public int mode;
    public int waitTicks;
    public int subPhase;
    public int animSet;
    public int sheetFrames;
    public int anchorOffset;
    public int sortY;
    public int effectRow;
    public boolean engaged;
    public int pauseTicks;
    public int stunTimer;
    public boolean targeted;
    public int tradeState;
    public int slotIndex;
    /**
     * Facing handed to the mount. It is frozen during states 2 and 4 so the mount keeps its last
     * direction.
     */
    private int mountFacing = 0;
    public int boardTimer = 0;
    private int jumpVelocity;
    /**
     * Indexed [frame][slot][field]. Slot 6 is never indexed, because drawParts maps it to slot 3's
     * offsets.
     */
    private static int[][][] partOffsets;
    /**
     * Frame sequences advanced one entry per tick. Each frame is repeated to hold it for several
     * ticks.
     */
    public int[] idleFrames;
    public int[] walkFrames;
    public int[] attackFrames;
    private int[][] actionFrames;
    /**
     * Slot drawing order, back to front: legs, body, head, hat, cape, weapon and then back. Later
     * slots cover earlier ones.
     */
    private int[] drawOrder;
    /**
     * Order used when mirrored. Weapon and back go before head, hat and cape, so they end up
     * underneath them.
     */
    private int[] mirroredDrawOrder;
    /**
     * Maps the head, hat and cape of drawRideParts to the slots whose frame-0 offsets place them:
     * 0, 5 and 4.
     */
    private static int[] rideSlots;
    private boolean stepping;
    private int blinkDelay;
    /**
     * 0 and 1 select the row of the blink overlay. 2 means waiting for the next blink, and no
     * overlay is drawn.
     */
    private int blinkState;
    private int blinkTimer;
    public byte layerIndex;
    public byte shadowType;
    /**
     * Pixels removed from displayedHp per tick, and the ticks waited before the drain starts.
     */
    private int hpDrainStep;
    private int hpDrainDelay;

    static {
        Static.regClass(82);
        // Fills the static tables at class load. clears nulls them, so this must run again before
        // any part is drawn.
        cinitclone();
    }

    /**
     * Sets the shared statics. Callable again after clears.
     */
    public static void cinitclone() {
        counter = 0;
        formationPositions = new int[][]{{5, 10}, {18, 9}, {24, 12}};
        // Per animation frame: {sprite frame, x offset, y offset} for each body slot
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
            {{1, -8, -42}, {0, -11, -18}, {5, -16, -31}, {6, -23, -49}, {0, -12, -44}, {0, -11, -44}, {0, -29, -57}}
        };
        // Each entry is a slot index into partOffsets, so values must stay below 7.
        rideSlots = new int[]{0, 5, 4};
    }

    public Character() {
        // 13 ticks of frame 0 and 1. walkFrames runs frames 2 to 7 for three ticks each, 18
        // entries in all.
        this.idleFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0};
        this.walkFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
        this.attackFrames = new int[]{8, 8, 10, 10, 10, 10};
        this.actionFrames = new int[][]{
            new int[]{0, 0, 7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1, 0, 0, 0, 0, 7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1, 0, 0, 0, 0},
            new int[]{0, 0, 27, 27, 27, 27, 27, 27, 28, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 29, 29, 29, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1},
            new int[]{0, 0, 14, 14, 14, 13, 13, 13, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41}};
        this.drawOrder = new int[]{1, 2, 0, 5, 4, 3, 6};
        this.mirroredDrawOrder = new int[]{1, 2, 3, 6, 0, 5, 4};
        this.stepping = false;
        // Starting in the waiting state with blinkDelay 0 makes the first updateBlink open the
        // eyes and start a blink cycle at once.
        this.blinkState = 2;
        this.layerIndex = 0;
        this.hpDrainStep = 0;
        this.hpDrainDelay = 0;
    }

    /**
     * Handles the menu action codes given to the Widgets built here and in showTalkMenu. 0 lists
     * quests, 1 runs a quest by id, 2 is the talk entry, and 3 and 4 are the two answers.
     */
    public final void onScroll(int action, int param) {
        switch (action) {
            case 0: {
                ActorList filtered = this.relatedQuests();
                final ActorList options = new ActorList();
                // A quest with role 2 wins at once: the menu is closed and that quest handled, and
                // any buttons built so far are thrown away.
                for (int speechIndex = 0; speechIndex < filtered.size(); ++speechIndex) {
                    final Message speech = (Message) filtered.get(speechIndex);
                    if (speech.role == 2) {
                        GameState.currentMenu.opened = false;
                        GameState.currentMenu.textScroller = null;
                        speech.onTargetSelected(this.typeId);
                        return;
                    }
                    // The quest id goes into the button so that case 1 receives it back as param.
                    // The type name is appended only for category 0.
                    final Widget btn = new Widget(String.valueOf(String.valueOf(speech.title)) + ((speech.category == 0) ? speech.getTypeName() : ""), 1, speech.id, this);
                    if (speech.spawnId == this.typeId) {
                        // Quests this character gives are marked with the icon frame role + 1.
                        btn.attachSpriteAt(PanelSkin.questIcons, 1, speech.role + 1, 3);
                    } else if (speech.role == 2 && speech.targetId == this.typeId) {
                        btn.attachSpriteAt(PanelSkin.questIcons, 1, 2, 3);
                    }
                    options.add(btn);
                }
                GameState.sharedMenu.open(options, 2, Strings.quest);
                break;
            }
            case 1: {
                // Looks up the quest chosen from the list of case 0. An unknown id does nothing.
                final Message speech = Message.findById((short) param);
                if (speech == null) {
                    break;
                }
                speech.onTargetSelected(this.typeId);
                break;
            }
            case 2: {
                // With answer options, a two-choice menu using codes 3 and 4 is shown instead of
                // sending straight away.
                if (this.optionCount > 0) {
                    final ActorList options = new ActorList();
                    options.add(new Widget(Strings.choose, 3, this));
                    options.add(new Widget(Strings.alternative, 4, this));
                    GameState.sharedMenu.open(options, 2, Strings.question);
                    break;
                }
                PacketSender.getInstance().sendShortE(this.typeId);
                GameState.currentMenu.opened = false;
                break;
            }
            case 3: {
                PacketSender.getInstance().sendShortE(this.typeId);
                GameState.currentMenu.opened = false;
                break;
            }
            case 4: {
                // Unlike code 3, the open menu is left as it is.
                PacketSender.getInstance().sendShortJ(this.typeId);
                break;
            }
        }
    }

    public void update(Canvas2 canvas) {
    }

    /**
     * Draws only in battle mode 0 for the current target. The frame advances every 4 ticks; for
     * example, counter 37 with 4 frames gives 37/4 = 9 and 9 % 4 = 1.
     */
    public final void drawTargetMarker(final Canvas2 canvas, final int n) {
        if (BattleScene.battleMode == 0 && this == BattleScene.target) {
            int dx = 2;
            // The marker and shadow shift 2 px one way, or the other way when facing 2, matching
            // the body's mirroring.
            if (this.facing == 2) {
                dx = -2;
            }
            PanelSkin.targetMarker.drawFrame(GameState.frameCounter / 4 % PanelSkin.targetMarker.frameCount, this.posX + dx, this.posY, 0, 3, canvas);
        }
    }

    public final void drawShadow(final Canvas2 canvas, final int n) {
        int dx = 2;
        if (this.facing == 2) {
            dx = -2;
        }
        canvas.drawImage(Character.shadow, n + dx, this.posY, 3);
    }

    /**
     * n3 picks the shadow image. Images 2 and 3 are loaded on first use and then kept in statics.
     * Any other value draws nothing.
     */
    public final void drawShadowOfType(final Canvas2 canvas, final int n, final int n2, final int n3) {
        if (n3 == 0) {
            canvas.drawImage(Character.shadow, n, this.posY + n2, 3);
            return;
        }
        if (n3 == 1) {
            canvas.drawImage(PanelSkin.shadowImage, n, this.posY + n2, 3);
            return;
        }
        if (n3 == 2) {
            if (Character.shadow2 == null) {
                Character.shadow2 = GameImage.loadFromResource("/shadow2.png");
            }
            canvas.drawImage(Character.shadow2, n, this.posY + n2, 3);
            return;
        }
        if (n3 == 3) {
            try {
                if (Character.shadow3 == null) {
                    Character.shadow3 = GameImage.loadFromResource("/shadow3.png");
                }
                canvas.drawImage(Character.shadow3, n, this.posY + n2, 3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void drawBodyAt(final Canvas2 canvas, final int n, final int n2) {
        this.drawBody(canvas, n, n2);
    }

    /**
     * Layer order: target marker, mount effects and parts, shadow (only when not riding), rear
     * effects and attachments, body, mount overlay, then front effects and attachments.
     */
    public final void draw(final Canvas2 canvas) {
        this.drawTargetMarker(canvas, 0);
        // Body baseline. When riding and not jumping, it follows the mount's bob instead of the
        // jump height.
        int n = this.posY - this.jumpHeight;
        if (this.isRiding() && this.mount != null && this.mount.typeId == this.typeId) {
            this.mount.renderEffects(canvas);
            if (this.jumpHeight == 0) {
                n = this.posY - this.mountHeight / 10;
            }
            this.mount.renderParts(canvas);
        } else if (!this.hidden) {
            this.drawShadow(canvas, this.posX - this.drawOffsetX);
        }
        if (!this.hidden) {
            this.drawEffectsBehind(canvas, this.posX - this.drawOffsetX, n);
            this.drawAttachmentsBehind(canvas);
            this.drawBody(canvas, this.posX - this.drawOffsetX, n);
        }
        if (this.isRiding() && this.mount != null && this.mount.typeId == this.typeId) {
            this.mount.renderOverlay(canvas);
        }
        if (!this.hidden) {
            this.drawEffectsFront(canvas, this.posX - this.drawOffsetX, n);
            this.drawAttachmentsFront(canvas);
        }
    }

    /**
     * Effects in state -1 are drawn behind the body. drawEffectsFront draws the rest, plus every
     * effect's overlay.
     */
    public final void drawEffectsBehind(final Canvas2 canvas, final int n, final int n2) {
        for (int i = 0; i < this.effects.size(); ++i) {
            final ParticleEffect particleEffect = (ParticleEffect) this.effects.get(i);
            if (particleEffect.state == -1) {
                particleEffect.render(canvas, n, n2);
            }
        }
    }

    public final void drawEffectsFront(final Canvas2 canvas, final int n, final int n2) {
        for (int i = 0; i < this.effects.size(); ++i) {
            final ParticleEffect particleEffect = (ParticleEffect) this.effects.get(i);
            if (particleEffect.state != -1) {
                particleEffect.render(canvas, n, n2);
            }
            particleEffect.renderOverlay(canvas, n, n2);
        }
    }

    public final void drawAttachmentsFront(final Canvas2 canvas) {
        for (int i = 0; i < this.attachments.size(); ++i) {
            final Attachment attachment = (Attachment) this.attachments.get(i);
            if (attachment.layer != -1) {
                attachment.draw(canvas);
            }
        }
    }

    /**
     * Attachments with layer -1 go behind the body. The overlays of all attachments are drawn in
     * this rear pass.
     */
    public final void drawAttachmentsBehind(final Canvas2 canvas) {
        for (int i = 0; i < this.attachments.size(); ++i) {
            final Attachment attachment = (Attachment) this.attachments.get(i);
            if (attachment.layer == -1) {
                attachment.draw(canvas);
            }
            attachment.drawOverlay(canvas);
        }
    }

    /**
     * b is the colour scheme. A negative n forces the label, skips the marked and party colour
     * overrides, and skips the status icons. n == 1 draws outlined text.
     */
    public void drawName(final Canvas2 canvas, byte b, final int n) {
        if (BattleScene.isInputBlocked((byte) 0)) {
            return;
        }
        if (BattleScene.allowAll || (BattleScene.hero != null && this == BattleScene.hero) || (BattleScene.target != null && this == BattleScene.target) || n < 0) {
            int lineH = 0;
            if (this.state == 4) {
                lineH = 5;
            }
            // The label sits 18 px above the head, or 13 px in the knockback state.
            int n2 = this.posY - this.jumpHeight - this.height - 18 + lineH;
            String displayName = this.displayName;
            if (BattleScene.flagAr) {
                displayName = String.valueOf(this.displayName) + " " + this.typeId;
            }
            if (BattleScene.flagAt && this.kind == 0 && n >= 0) {
                displayName = new StringBuffer(String.valueOf(this.debugValue)).toString();
            }
            int n3 = 0;
            if (BattleScene.toggleFlag || n < 0) {
                int n4 = 0;
                // n4 works as two flags: 1 for the clan emblem and 2 for the status icon.
                if (this.clan != null && (GameState.stage == GameState.characterSelect || TileMap.pathMode != 4)) {
                    n4 = 1;
                }
                if (this.statusLevel < 100 && this.statusLevel >= 0 && n >= 0) {
                    n4 += 2;
                }
                // With a name 40 px wide, n5 is 20. The emblem alone goes at posX - 20 with the
                // text moved 9 px right, the status icon alone at posX + 20 with the text moved 9
                // px left, and both icons go 9 px further out with the text centred.
                if (n4 > 0) {
                    final int n5 = Fonts.bold.stringWidth(this.displayName) / 2;
                    if (n4 == 1) {
                        n3 = 9;
                        this.drawClanEmblem(canvas, this.posX - n5, n2 + 5);
                    } else if (n4 == 2) {
                        n3 = -9;
                        this.drawStatusLevel(canvas, this.posX + n5, n2 + 6);
                    } else if (n4 == 3) {
                        this.drawStatusLevel(canvas, this.posX + n5 + 9, n2 + 6);
                        this.drawClanEmblem(canvas, this.posX - n5 - 9, n2 + 5);
                    }
                }
                if (n >= 0 && !BattleScene.flagAt && this != BattleScene.hero) {
                    if (Player.markedNames.size() > 0) {
                        for (int i1 = 0; i1 < Player.markedNames.size(); ++i1) {
                            if (((Buff) Player.markedNames.get(i1)).name.compareTo(this.displayName) == 0) {
                                b = 4;
                                break;
                            }
                        }
                    }
                    // Checked after the marked names, so a party member's colour 6 overrides
                    // colour 4.
                    if (Player.partyMembers.length > 0) {
                        for (int j1 = 0; j1 < Player.partyMembers.length; ++j1) {
                            if (this.typeId == Player.partyMembers[j1]) {
                                b = 6;
                                break;
                            }
                        }
                    }
                }
                if (BattleScene.flagAt && this.kind == 0 && n >= 0) {
                    b = this.debugColor;
                }
                if (n == 1) {
                    PanelSkin.drawOutlinedText(canvas, displayName, this.posX + n3, n2, 2, b, (byte) 7);
                } else if (GameState.lowGraphic) {
                    PanelSkin.getTextScheme(b).drawString(canvas, displayName, this.posX + n3, n2, 2);
                } else {
                    PanelSkin.drawColoredText(canvas, displayName, this.posX + n3, n2, 2, b);
                }
            }
        }
        // Status icons are drawn for every non-negative n, even when the label itself was skipped.
        if (n >= 0) {
            this.drawStatusIcons(canvas);
        }
    }

    public final void drawLevel(final Canvas2 canvas, final byte b) {
        PanelSkin.drawColoredText(canvas, String.valueOf(String.valueOf(Strings.level)) + " " + this.level, this.posX, this.posY - this.jumpHeight - this.height - 28, 2, b);
    }

    public final void drawQuestMarker(final Canvas2 canvas, final int n) {
        PanelSkin.questIcons.drawFrame(this.questMarker, n, this.posY - this.height - 31, 0, 3, canvas);
    }

    public final void drawEmote(final Canvas2 canvas, final int n) {
        PanelSkin.emoteIcons.drawFrame(this.emote, n, this.posY - this.height - 30, 0, 3, canvas);
    }

    /**
     * Each icon is 16 px wide, and the start moves 8 px left per icon to keep the row centred.
     * With a rank and an animated icon, n = 8 - 16 = -8, so they land at posX - 8 and posX + 8. A
     * clan emblem moves the row 10 px further left and 10 px down.
     */
    public final void drawStatusIcons(final Canvas2 canvas) {
        int n = 8;
        int n2 = this.posY - this.height - this.jumpHeight - 25;
        if (this.rank >= 0 && this.rank <= 2) {
            n -= 8;
        }
        if (this.animatedIcon >= 0) {
            n -= 8;
        }
        if (this.safeSeconds > 0) {
            n -= 8;
        }
        if (!BattleScene.toggleFlag && this.clan != null) {
            n -= 10;
            n2 += 10;
        }
        if (!BattleScene.toggleFlag && this.clan != null) {
            this.drawClanEmblem(canvas, this.posX + n, n2);
            n += 16;
        }
        if (this.rank >= 0 && this.rank <= 2) {
            PanelSkin.rankIcons.drawFrame(this.rank, this.posX + n, n2, 0, 3, canvas);
            n += 16;
        }
        if (this.animatedIcon >= 0) {
            // Three frames per icon row, each changing every 4 ticks.
            PanelSkin.animatedIcons.drawFrame(this.animatedIcon * 3 + GameState.frameCounter / 4 % 3, this.posX + n, n2 + 1, 0, 3, canvas);
            n += 16;
        }
        if (this.safeSeconds > 0) {
            // The icon is loaded on the first call and drawn from the next one on
            if (PanelSkin.safeIcon == null) {
                PanelSkin.safeIcon = GameImage.loadFromResource("/interface/safe.png");
                return;
            }
            canvas.drawImage(PanelSkin.safeIcon, this.posX + n, n2, 3);
        }
    }

    /**
     * No emblem is drawn when its icon definition is not available. Clan types 0 and 1 get a
     * coloured spinner behind the emblem; other types get the emblem alone.
     */
    private void drawClanEmblem(final Canvas2 canvas, final int n, final int n2) {
        final GridRef emblem = EquipItem.loadIconDef(this.clan.parentId);
        if (emblem == null || emblem.definition == null) {
            return;
        }
        int color = -1;
        if (this.clan.type == 0) {
            color = 10;
        } else if (this.clan.type == 1) {
            color = 2;
        }
        if (color != -1) {
            ItemEntry.badgePool.drawSpinner(n - 1, n2, color, 15, canvas, 0, true);
        }
        canvas.drawImage(emblem.definition, n, n2 + 1, 3);
    }

    private void drawStatusLevel(final Canvas2 canvas, final int n, final int n2) {
        if (this.statusLevel == 0) {
            // frameCounter / 6 % 10 runs 0 to 9. Values over 3 collapse to 0, so frames 1 to 3
            // flash briefly and frame 0 fills the rest of each 60-tick cycle.
            int n3 = GameState.frameCounter / 6 % 10;
            if (n3 > 3) {
                n3 = 0;
            }
            PanelSkin.statusIcons.drawFrame(n3, n, n2, 0, 3, canvas);
            return;
        }
        // Frames 4 to 6 in the same way, with values over 2 collapsing to frame 4.
        if (this.statusLevel == 1) {
            int n4 = GameState.frameCounter / 6 % 10;
            if (n4 > 2) {
                n4 = 0;
            }
            PanelSkin.statusIcons.drawFrame(n4 + 4, n, n2, 0, 3, canvas);
            return;
        }
        if (this.statusLevel == 2) {
            PanelSkin.statusIcons.drawFrame(7, n, n2, 0, 3, canvas);
            return;
        }
        // Levels 3 to 9 share frame 8, and 10 or more use frame 9.
        if (this.statusLevel < 10) {
            PanelSkin.statusIcons.drawFrame(8, n, n2, 0, 3, canvas);
            return;
        }
        PanelSkin.statusIcons.drawFrame(9, n, n2, 0, 3, canvas);
    }

    /**
     * With b set, the idle sequence is played from the global frame counter; otherwise the first
     * idle frame is held. Blinking is advanced either way.
     */
    public final void drawPreview(final Canvas2 canvas, final int n, final int n2, final int n3, final boolean b) {
        int n4 = this.idleFrames[0];
        if (b) {
            n4 = this.idleFrames[GameState.frameCounter % this.idleFrames.length];
        }
        this.updateBlink();
        this.drawParts(canvas, n, n2, n4, n3, b);
    }

    public final void drawPreviewFrame(final Canvas2 canvas, final int n, final int n2, final int n3, final int n4) {
        this.updateBlink();
        this.drawParts(canvas, n, n2, n4, n3, true);
    }

    /**
     * Per-tick update: boat timer, action timer, movement, speech, teleport, effects, blink,
     * attachments, mount, hp drain, knockback and the safe-time check.
     */
    public void update() {
        if (this.onBoat != 0) {
            // On a boat, the onBoardTimer hook fires every 250 ticks.
            ++this.boardTimer;
            if (this.boardTimer >= 250) {
                this.onBoardTimer();
                this.boardTimer = 0;
            }
        }
        if (this.actionTimer >= 0) {
            --this.actionTimer;
        }
        // The position is updated before the speech bubble is placed, so the bubble follows this
        // tick's position.
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        this.updateSpeech(this.speechOffset);
        // For example, a timer of 3 moves the actor to its target on the second tick and shows it
        // on the third. The actor is expected to have been hidden when the timer was set.
        if (this.teleportTimer > 0) {
            --this.teleportTimer;
            if (this.teleportTimer == 1) {
                this.posX = this.targetX;
                this.posY = this.targetY;
            }
            if (this.teleportTimer == 0) {
                this.hidden = false;
            }
        }
        this.updateEffects();
        this.updateBlink();
        this.updateAttachments();
        if (this.isRiding() && this.mount != null && this.mount.typeId == this.typeId) {
            this.mount.onTick();
            this.updateMount();
            // mountFacing is frozen in states 2 and 4, and the mount is not repositioned in state
            // 2.
            if (this.state != 2 && this.state != 4) {
                this.mountFacing = this.facing;
            }
            if (this.state != 2) {
                this.mount.placeAt(this.posX, this.posY, this.mountHeight / 10, (byte) this.mountFacing);
            }
            if (this.onBoat != 0) {
                final int tile = GameState.tileMap.getWalkFlag(this.posX, this.posY);
                // Leaving water, detected by walk flag 0, ends the boat ride and sets both speeds
                // to 7.
                if (tile == 0) {
                    this.setSpeed(7, 7);
                    this.onBoat = 0;
                }
            }
        }
        // Let the displayed hp fall towards the real value
        if (this.displayedHp > this.hp) {
            ++this.hpDrainDelay;
            // The step is at least 20 or a tenth of the gap, and the drain starts after 10 ticks.
            // For example, 500 shown against 100 real gives steps of 40. Overshooting below hp is
            // snapped back by the else branch on the next tick.
            if (this.hpDrainStep <= 0) {
                this.hpDrainStep = 20;
            }
            if (this.hpDrainStep < (this.displayedHp - this.hp) / 10) {
                this.hpDrainStep = (this.displayedHp - this.hp) / 10;
            }
            if (this.hpDrainDelay > 10) {
                this.displayedHp -= this.hpDrainStep;
            }
        } else {
            this.displayedHp = this.hp;
            this.hpDrainStep = 0;
            this.hpDrainDelay = 0;
        }
        this.updateKnockback();
        // A walking counter that wraps every 20 ticks; other actors draw a random number when it
        // wraps.
        if (this.state == 1) {
            ++this.soundTimer;
            if (this.soundTimer >= 20) {
                this.soundTimer = 0;
                if (this != BattleScene.hero) {
                    MathUtil.randomBelow(5);
                }
            }
        }
        // The safe timer is checked only every 10th tick.
        if (GameState.frameCounter % 10 == 0) {
            this.checkSafeTime();
        }
    }

    /**
     * For example, safeSeconds 5 started 6000 ms ago gives 6 > 5, so it is cleared. Integer
     * division lets up to almost a second of extra time pass.
     */
    public void checkSafeTime() {
        if (this.safeSeconds > 0 && (GameState.lastFrameTime - this.safeStartTime) / 1000L > this.safeSeconds) {
            this.safeSeconds = 0;
        }
    }

    /**
     * Simplified tick for wandering actors: move, step toward the target, animate, sometimes pick
     * a new target or skill, and be removed once off screen.
     */
    public final void updateWandering() {
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        this.stepTowardTarget();
        ++this.frameIndex;
        switch (this.state) {
            case 0: {
                this.updateIdle();
                break;
            }
            case 1: {
                int[] array = this.walkFrames;
                if (this.isRiding() && this.mount != null) {
                    array = this.idleFrames;
                }
                if (this.frameIndex > array.length - 1) {
                    this.frameIndex = 0;
                }
                // Zero velocity with no path drops back to idle and restarts the idle sequence.
                if (this.velocityX == 0 && this.velocityY == 0 && this.path == null) {
                    this.state = 0;
                    this.frameIndex = 0;
                }
                this.frame = array[this.frameIndex];
                break;
            }
            case 2: {
                this.updateController();
                break;
            }
        }
        this.updateFacing();
        if (this.velocityX == 0 && this.velocityY == 0 && this.state == 1) {
            this.state = 0;
            this.frameIndex = 0;
        }
        if (this.mount != null) {
            // Mounted wanderers pick a target 40 to 120 px in the drift direction on about 1 idle
            // tick in 20. Its y is clamped between 170 and 100 px above the bottom of the screen.
            if (this.state == 0 && MathUtil.randomBelow(20) == 0) {
                final int offset = MathUtil.randomInRange(40, 120);
                this.targetX = this.posX + ((this.driftDirection < 0) ? offset : (-offset));
                this.targetY = this.posY + MathUtil.randomSigned(24, 48);
                if (this.targetY < GameState.logicalHeight - 170) {
                    this.targetY = GameState.logicalHeight - 170;
                }
                if (this.targetY > GameState.logicalHeight - 100) {
                    this.targetY = GameState.logicalHeight - 100;
                }
                this.state = 1;
            }
        } else if (this.state == 0 && MathUtil.randomBelow(40) == 0) {
            // Otherwise, on about 1 idle tick in 40, there is an even chance of playing the skill
            // skillId through a Controller in state 2, or of walking to a target kept within the
            // bottom 70 px.
            if (MathUtil.randomBelow(2) == 0) {
                final ItemData skill = new ItemData((short) 0, this.skillId);
                this.controller = new Controller(skill, this, null, true);
                this.halt();
                this.state = 2;
            } else {
                final int offset2 = MathUtil.randomInRange(40, 120);
                this.targetX = this.posX + ((this.driftDirection < 0) ? offset2 : (-offset2));
                this.targetY = this.posY + MathUtil.randomSigned(24, 48);
                if (this.targetY < GameState.logicalHeight - 70) {
                    this.targetY = GameState.logicalHeight - 70;
                }
                if (this.targetY > GameState.logicalHeight) {
                    this.targetY = GameState.logicalHeight;
                }
                this.state = 1;
            }
        }
        // Removed once it is 30 px past the edge it is drifting toward.
        if (this.driftDirection < 0 && this.posX > GameState.logicalWidth + 30) {
            this.removed = true;
            return;
        }
        if (this.driftDirection > 0 & this.posX < -30) {
            this.removed = true;
        }
    }

    /**
     * Runs only in state 4 until it is done. The horizontal speed grows by 2 a tick away from the
     * attacker for 20 ticks. From ±12 that moves knockX 14 + 16 + ... + 52 = 660 px, knockY -240
     * and knockZ 200.
     */
    public final void updateKnockback() {
        if (this.state == 4 && !this.knockbackDone) {
            if (this.knockVelocityX > 0) {
                this.knockVelocityX += 2;
            } else {
                this.knockVelocityX -= 2;
            }
            this.knockX += this.knockVelocityX;
            this.knockY += this.knockVelocityY;
            this.knockZ += 10;
            this.knockTicks += 1L;
            if (this.knockTicks >= 20L) {
                this.knockbackDone = true;
                this.knockTicks = 0L;
            }
        }
    }

    /**
     * Bobs mountHeight by ±4 a tick between about 0 and -50, and sometimes reverses it at random
     * (1 tick in 40). Each bounce at the bottom spawns an effect. Walking adds a trail effect
     * every 8 ticks and every 6 ticks plus random ones, and any vertical movement marks the
     * mount's effects done.
     */
    public void updateMount() {
        if (MathUtil.randomBelow(40) == 0) {
            if (MathUtil.randomBelow(2) == 0) {
                this.mountBobSpeed = 4;
            } else {
                this.mountBobSpeed = -4;
            }
        }
        if (this.mountHeight > 0 && this.mountBobSpeed > 0) {
            this.mountBobSpeed = -4;
        } else if (this.mountHeight < -50 && this.mountBobSpeed < 0) {
            this.mountBobSpeed = 4;
            if (this.state == 1) {
                this.mount.addEffect(this.posX, this.posY, 0, (byte) ((this.facing == 0) ? 2 : 0), 0);
            } else {
                this.mount.addEffect(this.posX, this.posY, 1, (byte) 0, 0);
            }
        }
        this.mountHeight += this.mountBobSpeed;
        if (this.state == 1) {
            if (GameState.frameCounter % 8 == 0) {
                this.mount.addEffect(this.posX, this.posY, -1, (byte) this.facing, 0);
            }
            if (MathUtil.randomBelow(8) == 0) {
                this.mount.addEffect(this.posX, this.posY, 0, (byte) ((this.facing == 0) ? 2 : 0), 0);
            }
            if (GameState.frameCounter % 6 == 0) {
                this.mount.addEffect(this.posX, this.posY, 2, (byte) this.facing, 0);
            }
        } else if (MathUtil.randomBelow(20) == 0) {
            this.mount.addEffect(this.posX, this.posY, 1, (byte) 0, 0);
        }
        if (this.velocityY != 0) {
            this.mount.markEffectsDone();
        }
    }

    public final void updateAttachments() {
        for (int i = 0; i < this.attachments.size(); ++i) {
            final Attachment attachment = (Attachment) this.attachments.get(i);
            attachment.update();
            if (attachment.finished) {
                this.attachments.remove(attachment);
            }
        }
    }

    /**
     * Finished effects are removed and i is stepped back so the next one is not skipped. A
     * finished hidden effect ends a transform: parts are restored and skill 166 is applied through
     * triggerSkill.
     */
    public final void updateEffects() {
        for (int i = 0; i < this.effects.size(); ++i) {
            final ParticleEffect particleEffect = (ParticleEffect) this.effects.get(i);
            particleEffect.update();
            if (particleEffect.finished) {
                if (particleEffect.hidden) {
                    this.restoreParts();
                    this.triggerSkill((byte) 3, (short) 166, (short) 0);
                }
                this.effects.remove(particleEffect);
                --i;
            }
        }
    }

    /**
     * The bubble is dropped when it expires, or at once when a kind 1 actor is knocked back.
     */
    public final void updateSpeech(final int n) {
        if (this.pendingSpeech != null) {
            this.say(this.pendingSpeech, true);
            this.pendingSpeech = null;
        }
        if (this.speech != null) {
            this.speech.setPosition(this.posX, this.posY - this.height - n);
            if (this.speech.isExpired() || (this.kind == 1 && this.state == 4)) {
                this.speech = null;
            }
        }
    }

    /**
     * The jump falls by a speed that grows by 2 a tick. A landing below zero is mirrored once, and
     * heights under 3 snap to 0. For example, 10 goes to 8, then 4, then -2 mirrored to 2, then 0.
     */
    public final void updateJump() {
        if (this.jumpHeight > 0) {
            this.jumpVelocity -= 2;
            this.jumpHeight += this.jumpVelocity;
        }
        if (this.jumpHeight < 0) {
            this.jumpHeight = -this.jumpHeight;
            this.jumpVelocity = 0;
        }
        if (this.jumpHeight < 3) {
            this.jumpHeight = 0;
        }
    }

    /**
     * Only applied while the result stays inside the map's width. The push halves each tick, so 20
     * moves 20 + 10 + 5 + 2 + 1 = 38 px. Once it reaches zero, the target is reset so normal
     * movement does not pull the actor back.
     */
    public final void updatePush() {
        if (!this.isImmovable() && this.pushX != 0 && this.posX + this.pushX > 0 && this.posX + this.pushX < GameState.tileMap.pixelWidth) {
            this.posX += this.pushX;
            this.pushX /= 2;
            if (this.pushX == 0) {
                this.targetX = this.posX;
                this.targetY = this.posY;
            }
        }
    }

    public final void onTurn(final int n) {
        if (this.onBoat != 0) {
            return;
        }
        // Only ±1 counts as a turn, and only while fewer than 12 turns are recorded. The tenth
        // turn jumps the count to 25, and after that 14 further calls each remove one before turns
        // are accepted again.
        if ((n != 1 && n != -1) || this.turnCount >= 12) {
            if (this.turnCount > 0) {
                --this.turnCount;
            }
            return;
        }
        this.velocityX = 0;
        this.velocityY = 0;
        this.horizontalFirst = !this.horizontalFirst;
        ++this.turnCount;
        if (this.turnCount >= 10) {
            this.turnCount = 25;
        }
    }

    /**
     * Margins: n3 px on each side, n4/2 above and n4*3/2 below the view.
     */
    public static boolean isOnScreen(final int n, final int n2, final int n3, final int n4) {
        return n >= GameScreen2.instance.posX - n3 && n <= GameScreen2.instance.posX + GameState.logicalWidth + n3 && n2 >= GameScreen2.instance.posY - n4 / 2 && n2 <= GameScreen2.instance.posY + GameState.logicalHeight + n4 * 3 / 2;
    }

    /**
     * Same test as isOnScreen, with the actor's own halfWidth and height as margins.
     */
    public static boolean isVisible(final Character character) {
        return character.posX >= GameScreen2.instance.posX - character.halfWidth && character.posX <= GameScreen2.instance.posX + GameState.logicalWidth + character.halfWidth && character.posY >= GameScreen2.instance.posY - character.height && character.posY <= GameScreen2.instance.posY + GameState.logicalHeight + character.height * 3 / 2;
    }

    public static int distance(final int n, final int n2, final int n3, final int n4) {
        return length(n - n3, n2 - n4);
    }

    /**
     * Integer Euclidean length from MathUtil.sqrt.
     */
    public static int length(final int n, final int n2) {
        return MathUtil.sqrt(n * n + n2 * n2);
    }

    /**
     * Searches from the end of BattleScene.units. For kind 10 it matches linkId instead of typeId.
     * The first match decides: if it is removed, null is returned rather than searching on.
     */
    public static Character find(final int n, final byte b) {
        for (int i = BattleScene.units.size() - 1; i >= 0; --i) {
            if (i != BattleScene.units.size()) {
                final Character character = (Character) BattleScene.units.get(i);
                if (character != null && character.kind == b) {
                    short n2 = character.typeId;
                    if (b == 10) {
                        n2 = character.linkId;
                    }
                    if (n2 == n) {
                        if (character.removed) {
                            return null;
                        }
                        return character;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reuses one bubble per actor. A message that parses as an icon code shows an icon; any other
     * message is shown as text.
     */
    public final void say(final String s, final boolean b) {
        if (this.speech == null) {
            this.speech = new Toast();
        }
        final short c = PacketSender.parseEtCode(s);
        if (c == -1) {
            this.speech.setText(s, true);
        } else {
            this.speech.setIcon(c);
        }
        this.speech.setPosition(this.posX, this.posY - this.height - 30);
    }

    /**
     * Moves along x first while more than speed away, then along y, and otherwise stops. Moving
     * down uses verticalSpeed outside the normal map mode, on a boat, or on the login screen.
     */
    public final void moveToTarget() {
        if (MathUtil.abs(this.posX - this.targetX) > this.speed) {
            this.velocityY = 0;
            this.state = 1;
            if (MathUtil.abs(this.posX - this.targetX) > this.speed) {
                if (this.posX > this.targetX) {
                    this.velocityX = -this.speed;
                    this.moveDirection = 0;
                    return;
                }
                this.velocityX = this.speed;
                this.moveDirection = 2;
            } else {
                this.velocityX = this.targetX - this.posX;
            }
            return;
        }
        else if (MathUtil.abs(this.posY - this.targetY) > this.speed) {
            this.velocityX = 0;
            this.state = 1;
            if (MathUtil.abs(this.posY - this.targetY) > this.speed) {
                if (this.posY > this.targetY) {
                    if (this.isRiding()) {
                        this.velocityY = -this.verticalSpeed;
                    } else {
                        this.velocityY = -this.speed;
                    }
                    this.moveDirection = 1;
                    return;
                }
                if (TileMap.pathMode != 4 && this.onBoat == 0 && GameState.stage != GameState.loginMenu) {
                    this.velocityY = this.speed;
                } else {
                    this.velocityY = this.verticalSpeed;
                }
                this.moveDirection = 3;
            } else {
                this.velocityY = this.targetY - this.posY;
            }
            return;
        }
        this.velocityX = 0;
        this.velocityY = 0;
    }

    public final boolean isImmovable() {
        // True for removed actors, and for kind 0 actors that do not leave tracks. updatePush
        // ignores pushes on them.
        return (!this.removed && (this.kind != 0 || this.leavesTracks)) ? false : true;
    }

    public final void drawHpBar(final Canvas2 canvas) {
        if (this.hidden) {
            return;
        }
        // A 30 px gauge centred 4 px above the head. Level 100 and up switches to style 106.
        final int n = this.posY - this.jumpHeight - this.height - 4;
        int n2 = this.posX - 15;
        int b = 102;
        if (this.level >= 100) {
            b = 106;
        }
        HudPanel.drawGauge(canvas, (byte) b, this.hp, this.maxHp, n2, n, 0, 3, 30, -1, false, 0, false);
    }

    /**
     * Makes the current spot both target and home, so updateMovement will not walk the actor away.
     */
    public final void resetPosition() {
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.homeX = this.posX;
        this.homeY = this.posY;
        this.velocityX = 0;
        this.velocityY = 0;
    }

    /**
     * Enters state 4. Only the first call before the next revive sets up the flight: upward speed
     * 12, and sideways speed 12 away from the attacker. A null attacker counts as being on the
     * left. Effect 82 appears 10 px toward the push.
     */
    public void knockBack(final Character character) {
        this.stopMoving();
        if (this.hidden) {
            this.hidden = false;
        }
        if (this.state != 4) {
            this.state = 4;
        }
        if (!this.knockedBack) {
            this.knockedBack = true;
            this.knockbackDone = false;
            this.knockTicks = 0L;
            this.knockX = this.posX;
            this.knockY = this.posY;
            this.knockVelocityY = -12;
            this.knockZ = 0;
            if (character == null || character.posX < this.posX) {
                this.knockVelocityX = 12;
                BattleScene.spawnEffect((short) 82, 0, this.posX + 10, this.posY, (byte) 2, this);
                return;
            }
            this.knockVelocityX = -12;
            BattleScene.spawnEffect((short) 82, 0, this.posX - 10, this.posY, (byte) 0, this);
        }
    }

    public void stopMoving() {
        this.frameIndex = 0;
        this.velocityY = 0;
        this.velocityX = 0;
        this.targetX = this.posX;
        this.targetY = this.posY;
        // States 2, 3 and 4 are kept so an action or knockback is not cut short.
        if (this.state != 2 && this.state != 4 && this.state != 3) {
            this.state = 0;
        }
    }

    /**
     * Same stop as stopMoving, but the state and frameIndex are kept.
     */
    public final void halt() {
        this.velocityY = 0;
        this.velocityX = 0;
        this.targetX = this.posX;
        this.targetY = this.posY;
    }

    /**
     * Moves one axis at a time. A gap smaller than speed counts as arrived, so the actor can stop
     * up to speed - 1 px short; updateMovement resolves this by making the current spot the
     * target.
     */
    public final void stepTowardTarget() {
        if (this.horizontalFirst) {
            if (MathUtil.abs(this.posX - this.targetX) >= this.speed) {
                this.moveHorizontal();
                return;
            }
            if (MathUtil.abs(this.posY - this.targetY) >= this.speed) {
                this.moveVertical();
                return;
            }
            this.velocityX = 0;
            this.velocityY = 0;
            return;
        }
        else {
            if (MathUtil.abs(this.posY - this.targetY) >= this.speed) {
                this.moveVertical();
                return;
            }
            if (MathUtil.abs(this.posX - this.targetX) >= this.speed) {
                this.moveHorizontal();
                return;
            }
            this.velocityX = 0;
            this.velocityY = 0;
        }
    }

    private void moveHorizontal() {
        this.velocityY = 0;
        this.state = 1;
        if (MathUtil.abs(this.posX - this.targetX) >= this.speed) {
            if (this.posX >= this.targetX) {
                this.velocityX = -this.speed;
                this.moveDirection = 0;
                return;
            }
            this.velocityX = this.speed;
            this.moveDirection = 2;
        } else {
            this.velocityX = this.targetX - this.posX;
        }
    }

    private void moveVertical() {
        this.velocityX = 0;
        this.state = 1;
        if (MathUtil.abs(this.posY - this.targetY) >= this.speed) {
            if (this.posY > this.targetY) {
                if (this.isRiding()) {
                    this.velocityY = -this.verticalSpeed;
                } else {
                    this.velocityY = -this.speed;
                }
                this.moveDirection = 1;
                return;
            }
            if (this.isRiding()) {
                this.velocityY = this.verticalSpeed;
            } else {
                this.velocityY = this.speed;
            }
            this.moveDirection = 3;
        } else {
            this.velocityY = this.targetY - this.posY;
        }
    }

    /**
     * Sets a straight velocity of n along moveDirection. Values other than 0 to 3 leave the
     * velocity unchanged.
     */
    public final void moveInDirection(final int n) {
        switch (this.moveDirection) {
            case 0: {
                this.velocityY = 0;
                this.velocityX = -n;
                return;
            }
            case 1: {
                this.velocityY = -n;
                this.velocityX = 0;
                return;
            }
            case 2: {
                this.velocityY = 0;
                this.velocityX = n;
                return;
            }
            case 3: {
                this.velocityY = n;
                this.velocityX = 0;
                return;
            }
        }
    }

    public void receiveSkill(final ItemData itemData, final ActorList list) {
    }

    public void useSkill(final ItemData itemData, final ActorList list) {
    }

    /**
     * Clears statuses, effects and attachments, returns the parts to the equipment snapshot,
     * refills hp and mp, and stops the action timer. The hero also sends its position.
     */
    public void revive() {
        this.knockedBack = false;
        this.statusList.clear();
        this.effects.clear();
        this.attachments.clear();
        this.restoreParts();
        this.state = 0;
        this.actionTimer = -1;
        this.mp = this.maxMp;
        this.hp = this.maxHp;
        BattleScene.spawnEffect((short) 83, 0, 0, 0, this.typeId, this.kind, (byte) this.moveDirection, this);
        if (this == BattleScene.hero) {
            PacketSender.getInstance().sendShortPair((short) this.posX, (short) this.posY);
        }
    }

    /**
     * Panel at the right screen edge. n is the x of the level and gauge, and n2 is the top, which
     * moves down by a line after the name.
     */
    public void drawInfoPanel(final Canvas2 canvas, final int n, int n2) {
        int n3 = 0;
        int n4 = 3;
        PanelSkin.drawScrollFrame(canvas, GameState.logicalWidth - this.panelWidth - 4, n2 - 1, this.panelWidth, 36);
        int n5 = 102;
        if (GameState.lowResolution && this.kind != 2) {
            PanelSkin.drawShadowedText(canvas, String.valueOf(this.displayName) + " (" + this.level + ")", n + 48, n2, 1);
            n2 += 13;
        }
        else {
            String s = this.displayName;
            if (this.getType() == 99) {
                s = String.valueOf(Strings.eventLabel) + " " + TileMap.nextPhase();
            }
            if (this.kind == 2) {
                n3 = 14;
                PanelSkin.drawShadowedText(canvas, s, GameState.logicalWidth - this.panelWidth / 2 - 3, n2 + 1, 2);
                n2 += GameState.lineHeight;
            }
            else {
                int color = 0;
                if (this.kind == 1) {
                    // Name colour by how far the actor's level is above the hero's. For example,
                    // hero 20 and monster 23 give a gap of 3, so colour 3. A gap of 1 to 2 gives
                    // 5, more than 4 gives 6, and no gap gives 0.
                    final int n6 = this.level - BattleScene.hero.level;
                    if (n6 > 0) {
                        if (n6 <= 2) {
                            color = 5;
                        }
                        else if (n6 <= 4) {
                            color = 3;
                        }
                        else {
                            color = 6;
                        }
                    }
                }
                n4 = 2;
                PanelSkin.drawColoredText(canvas, s, GameState.logicalWidth - this.panelWidth / 2 - 3, n2 + 1, 2, (byte) color);
                n2 += GameState.lineHeight;
                if (this.level >= 100) {
                    canvas.drawRegion(HudPanel.panelFrameAlt, 0, 22, 10, 11, 0, n - 14, n2 + 5, 3);
                    PanelSkin.drawColoredText(canvas, new StringBuffer().append(this.masteryLevel).toString(), n - 1, n2 - 3, 2, (byte) 1);
                    n5 = 106;
                }
                else {
                    PanelSkin.drawShadowedText(canvas, String.valueOf(Strings.level) + this.level, n - 6, n2 - 3, 2);
                }
            }
        }
        // Type 99 shows a progress gauge taken from TileMap.flagA out of flagB instead of hp.
        if (this.getType() == 99) {
            canvas.setColor(-3426402);
            canvas.fillRect(n + 8 - n3 - 2, n2 - 1, 46, 8);
            HudPanel.drawGauge(canvas, (byte) 102, TileMap.flagA, TileMap.flagB, n + 8 - n3 - 1, n2, 10, 6, 44, n4, false, this.displayedHp, false);
            return;
        }
        if (this.getType() == 0 || this.getType() == 2) {
            if (TileMap.mapNames != null) {
                int n7 = 0;
                // With two or more map names, the lines move up 3 px and sit 3 px closer together.
                if (TileMap.mapNames.length >= 2) {
                    n7 = 3;
                }
                for (int i = 0; i < TileMap.mapNames.length; ++i) {
                    PanelSkin.drawLabelText(canvas, TileMap.mapNames[i], n + 17, n2 - n7 + (GameState.lineHeight - n7) * i, 2, (byte) 0);
                }
                return;
            }
            return;
        }
        else {
            canvas.setColor(-3426402);
            canvas.fillRect(n + 9 - n3 - 2, n2 - 2, 46, 8);
            HudPanel.drawGauge(canvas, GameState.lowGraphic ? ((byte) 104) : ((byte) n5), this.hp, this.maxHp, n + 9 - n3 - 1, n2 - 1, 10, 6, 44, n4, false, this.displayedHp, false);
        }
    }

    public final void drawBody(final Canvas2 canvas, final int n, final int n2) {
        this.drawParts(canvas, n, n2, this.frame, this.facing, true);
    }

    /**
     * For each slot, partOffsets[frame][slot] gives the sprite index in the part's slots plus the
     * frame offsets, and that sprite adds its own kind and flags offsets. For example, frame 0's
     * head {0, -5, -42} draws slots[0] at x + -5 + kind. Facing 2 uses mirroredDrawOrder, negates
     * the x offsets and passes 2 and 24 to drawSprite.
     */
    public final void drawParts(final Canvas2 canvas, final int n, final int n2, final int n3, final int n4, final boolean b) {
        int n5 = 0;
        if (n4 == 2) {
            n5 = 2;
        }
        if (n5 == 0) {
            for (int i = 0; i < this.drawOrder.length; ++i) {
                int n6 = this.drawOrder[i];
                final PartFrames a = this.displayPartFor(n6);
                // The back slot is placed with the weapon slot's offsets.
                if (n6 == 6) {
                    n6 = 3;
                }
                if (a != null && a.slots != null) {
                    StatTable.drawSprite(canvas, a.slots[Character.partOffsets[n3][n6][0]].length, n + Character.partOffsets[n3][n6][1] + a.slots[Character.partOffsets[n3][n6][0]].kind, n2 + Character.partOffsets[n3][n6][2] + a.slots[Character.partOffsets[n3][n6][0]].flags, 0, 0);
                    // The 5 px eye overlay is drawn on the head only when blinking is allowed and
                    // the state is 0 or 1, which select its row.
                    if (b && !GameState.lowGraphic && n6 == 0 && this.canBlink() && this.blinkState < 2) {
                        canvas.drawRegion(PanelSkin.blinkImage, 0, this.blinkState * 5, 5, 5, 0, n + Character.partOffsets[n3][n6][1] + a.slots[Character.partOffsets[n3][n6][0]].kind + 3, n2 + Character.partOffsets[n3][n6][2] + a.slots[Character.partOffsets[n3][n6][0]].flags + 6, 0);
                    }
                }
            }
            return;
        }
        for (int i = 0; i < this.mirroredDrawOrder.length; ++i) {
            int n7 = this.mirroredDrawOrder[i];
            final PartFrames a2 = this.displayPartFor(n7);
            if (n7 == 6) {
                n7 = 3;
            }
            if (a2 != null && a2.slots != null) {
                StatTable.drawSprite(canvas, a2.slots[Character.partOffsets[n3][n7][0]].length, n - Character.partOffsets[n3][n7][1] - a2.slots[Character.partOffsets[n3][n7][0]].kind, n2 + Character.partOffsets[n3][n7][2] + a2.slots[Character.partOffsets[n3][n7][0]].flags, n5, 24);
                if (b && !GameState.lowGraphic && n7 == 0 && this.canBlink() && this.blinkState < 2) {
                    canvas.drawRegion(PanelSkin.blinkImage, 0, this.blinkState * 5, 5, 5, n5, n - Character.partOffsets[n3][n7][1] - a2.slots[Character.partOffsets[n3][n7][0]].kind - 8, n2 + Character.partOffsets[n3][n7][2] + a2.slots[Character.partOffsets[n3][n7][0]].flags + 6, 0);
                }
            }
        }
    }

    /**
     * Blinking is allowed only on the listed head ids, and never with cape 460.
     */
    private boolean canBlink() {
        if (this.capePart == 460) {
            return false;
        }
        if (this.headPart != 0 && this.headPart != 487 && this.headPart != 488 && this.headPart != 489 && this.headPart != 573 && this.headPart != 574 && this.headPart != 575) {
            return false;
        }
        return true;
    }

    /**
     * Maps a slot to its part id. The hide flags and showLegs and showWeapon give -1, and only
     * non-negative ids are fetched from CacheManager.
     */
    private PartFrames partFor(final int n) {
        short partId = -1;
        switch (n) {
            case 0: {
                partId = this.headPart;
                break;
            }
            case 1: {
                if (this.showLegs) {
                    partId = this.legPart;
                    break;
                }
                break;
            }
            case 2: {
                partId = this.bodyPart;
                break;
            }
            case 3: {
                if (this.showWeapon) {
                    partId = this.weaponPart;
                    break;
                }
                break;
            }
            case 4: {
                if (this.hideCape == 0) {
                    partId = this.capePart;
                    break;
                }
                break;
            }
            case 5: {
                partId = this.hatPart;
                break;
            }
            case 6: {
                if (this.hideBack == 0) {
                    partId = this.backPart;
                    break;
                }
                break;
            }
        }
        PartFrames a = null;
        if (partId >= 0) {
            a = CacheManager.getPartFrames(partId);
        }
        return a;
    }

    private PartFrames displayPartFor(final int n) {
        // Other characters on the main screen in event mode use uniform default parts
        if (this != BattleScene.hero && GameState.lowGraphic && GameState.player != null && GameState.stage == GameState.player) {
            short b;
            // Kind 1 actors without customLook use fixed head, leg and body ids. Other actors use
            // head 0 and fixed ids that depend on classType. Every case keeps its own weapon and
            // drops cape and back.
            if (this.kind == 1) {
                if (this.customLook != 0) {
                    return this.partFor(n);
                }
                if (n == 0) {
                    b = 8;
                }
                else if (n == 1) {
                    b = 10;
                }
                else if (n == 2) {
                    b = 9;
                }
                else if (n == 3) {
                    b = this.weaponPart;
                }
                else {
                    b = -1;
                }
            }
            else if (n == 0) {
                b = 0;
            }
            else {
                switch (this.classType) {
                    case 1: {
                        if (n == 1) {
                            b = 4;
                            break;
                        }
                        if (n == 2) {
                            b = 3;
                            break;
                        }
                        if (n == 5) {
                            b = 1;
                            break;
                        }
                        if (n == 3) {
                            b = this.weaponPart;
                            break;
                        }
                        b = -1;
                        break;
                    }
                    case 2: {
                        if (n == 1) {
                            b = 27;
                            break;
                        }
                        if (n == 2) {
                            b = 26;
                            break;
                        }
                        if (n == 5) {
                            b = 24;
                            break;
                        }
                        if (n == 3) {
                            b = this.weaponPart;
                            break;
                        }
                        b = -1;
                        break;
                    }
                    case 3: {
                        if (n == 1) {
                            b = 31;
                            break;
                        }
                        if (n == 2) {
                            b = 30;
                            break;
                        }
                        if (n == 5) {
                            b = 28;
                            break;
                        }
                        if (n == 3) {
                            b = this.weaponPart;
                            break;
                        }
                        b = -1;
                        break;
                    }
                    case 4: {
                        if (n == 1) {
                            b = 35;
                            break;
                        }
                        if (n == 2) {
                            b = 34;
                            break;
                        }
                        if (n == 5) {
                            b = 32;
                            break;
                        }
                        if (n == 3) {
                            b = this.weaponPart;
                            break;
                        }
                        b = -1;
                        break;
                    }
                    case 5: {
                        if (n == 1) {
                            b = 39;
                            break;
                        }
                        if (n == 2) {
                            b = 38;
                            break;
                        }
                        if (n == 5) {
                            b = 36;
                            break;
                        }
                        if (n == 3) {
                            b = this.weaponPart;
                            break;
                        }
                        b = -1;
                        break;
                    }
                    default: {
                        if (n == 1) {
                            b = 4;
                            break;
                        }
                        if (n == 2) {
                            b = 3;
                            break;
                        }
                        if (n == 5) {
                            b = 1;
                            break;
                        }
                        if (n == 3) {
                            b = this.weaponPart;
                            break;
                        }
                        b = -1;
                        break;
                    }
                }
            }
            PartFrames a = null;
            if (b >= 0) {
                a = CacheManager.getPartFrames(b);
            }
            return a;
        }
        return this.partFor(n);
    }

    /**
     * The part is placed with the frame 0 offsets for slot n2. The y uses the slot's y offset.
     */
    public static void drawPart(final Canvas2 canvas, int n, final int n2, final int n3, final int n4, final int n5) {
        PartFrames a = null;
        // A negative id draws nothing.
        if (n >= 0) {
            a = CacheManager.getPartFrames((short) n);
        }
        final PartFrames partFrame = a;
        if (a != null && partFrame.slots != null) {
            final int n6 = Character.partOffsets[0][n2][2];
            StatTable.drawSprite(canvas, partFrame.slots[Character.partOffsets[0][n2][0]].length, n3 + Character.partOffsets[0][n2][1] + partFrame.slots[Character.partOffsets[0][n2][0]].kind, n4 + n6 + partFrame.slots[Character.partOffsets[0][n2][0]].flags, 0, 0);
        }
    }

    /**
     * Draws head, hat and cape only, 38 px below y. The cape is dropped when hideCape is set.
     */
    public void drawRidePreview(final Canvas2 canvas, final int n, final int n2, final int n3) {
        short cape = -1;
        if (this.hideCape == 0) {
            cape = this.capePart;
        }
        drawRideParts(canvas, this.headPart, this.hatPart, cape, n, n2 + 38, n3);
    }

    public static void drawRideParts(final Canvas2 canvas, final short n, final short n2, final short n3, final int n4, final int n5, final int n6) {
        // i is 0 for head, 1 for hat and 2 for cape, each placed with frame 0's offsets for its
        // rideSlots slot. A non-zero n6 mirrors like drawParts.
        for (int i = 0; i < 3; ++i) {
            final int n7 = Character.rideSlots[i];
            PartFrames a = null;
            if (i == 0 && n >= 0) {
                a = CacheManager.getPartFrames(n);
            }
            else if (i == 1 && n2 >= 0) {
                a = CacheManager.getPartFrames(n2);
            }
            else if (i == 2 && n3 >= 0) {
                a = CacheManager.getPartFrames(n3);
            }
            if (a != null && a.slots != null) {
                if (n6 == 0) {
                    StatTable.drawSprite(canvas, a.slots[Character.partOffsets[0][n7][0]].length, n4 + Character.partOffsets[0][n7][1] + a.slots[Character.partOffsets[0][n7][0]].kind, n5 + Character.partOffsets[0][n7][2] + a.slots[Character.partOffsets[0][n7][0]].flags, n6, 0);
                }
                else {
                    StatTable.drawSprite(canvas, a.slots[Character.partOffsets[0][n7][0]].length, n4 - Character.partOffsets[0][n7][1] - a.slots[Character.partOffsets[0][n7][0]].kind, n5 + Character.partOffsets[0][n7][2] + a.slots[Character.partOffsets[0][n7][0]].flags, n6, 24);
                }
            }
        }
    }

    public void prepare() {
    }

    public void onTalk() {
    }

    /**
     * The quest entry (code 0) is added only when some quest names this character.
     */
    public final void showTalkMenu() {
        final ActorList list = new ActorList();
        list.add(new Widget(this.talkText, 2, this));
        if (this.relatedQuests().size() > 0) {
            list.add(new Widget(Strings.quest, 0, this));
        }
        GameState.sharedMenu.openText(list, this.title, this.typeId, this.kind, false, 0, false);
    }

    /**
     * The menu acts on the current target, so focus is set to it first. The two clan-dependent
     * buttons appear only when exactly one of this actor and the hero has a clan.
     */
    public final void showPlayerMenu() {
        BattleScene.focus = BattleScene.target;
        final ActorList list = new ActorList();
        list.add(GameState.player.skillButton);
        list.add(GameState.player.tipButton);
        list.add(GameState.player.whisperButton);
        list.add(GameState.player.challengeButton);
        list.add(GameState.player.pvpButton);
        list.add(GameState.player.giftButton);
        if (this.clan == null && BattleScene.hero.clan != null) {
            list.add(GameState.player.logoutButton);
        }
        if (this.clan != null && BattleScene.hero.clan == null) {
            list.add(GameState.player.exitButton);
        }
        GameState.sharedMenu.open(list, 2, Strings.choose);
    }

    /**
     * Collects quests that this character gives (spawnId) or that target it (targetId).
     */
    private ActorList relatedQuests() {
        final ActorList list = new ActorList();
        for (int i = 0; i < Player.questList.size(); ++i) {
            final Message speech = (Message) Player.questList.get(i);
            if (speech.spawnId == this.typeId || speech.targetId == this.typeId) {
                list.add(speech);
            }
        }
        return list;
    }

    public Widget getButton() {
        return null;
    }

    public final void restoreParts() {
        this.headPart = this.savedHead;
        this.bodyPart = this.savedBody;
        this.legPart = this.savedLeg;
        this.hatPart = this.savedHat;
    }

    /**
     * Reads weapon from index 0, cape from 1, body from 3 and legs from 5, with cape 0 meaning
     * none. The snapshot is taken before applyTransform, so restoreParts goes back to the
     * equipment and not to the transform.
     */
    public final void setEquipment(final short[] array) {
        this.weaponPart = array[0];
        this.capePart = array[1];
        if (this.capePart == 0) {
            this.capePart = -1;
        }
        this.bodyPart = array[3];
        this.legPart = array[5];
        this.savedHead = this.headPart;
        this.savedBody = this.bodyPart;
        this.savedLeg = this.legPart;
        this.savedHat = this.hatPart;
        this.applyTransform();
        // For classTypes 4 and 2, the weapon id sets weaponStyle. For classType 2, an id that is
        // not listed keeps the previous style.
        if (this.classType == 4) {
            switch (this.weaponPart) {
                case 6:
                case 227:
                case 463: {
                    this.weaponStyle = 0;
                    return;
                }
                case 177:
                case 246: {
                    this.weaponStyle = 2;
                    return;
                }
                case 182: {
                    this.weaponStyle = 1;
                    return;
                }
                case 262: {
                    this.weaponStyle = 3;
                    return;
                }
                case 467: {
                    this.weaponStyle = 4;
                    return;
                }
                default: {
                    this.weaponStyle = 0;
                    return;
                }
            }
        }
        else if (this.classType == 2) {
            switch (this.weaponPart) {
                case 5:
                case 225:
                case 244:
                case 260:
                case 461: {
                    this.weaponStyle = 0;
                    return;
                }
                case 183: {
                    this.weaponStyle = 1;
                    return;
                }
                case 465: {
                    this.weaponStyle = 2;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public final void setBaseParts(final short[] array) {
        this.headPart = array[0];
        this.bodyPart = array[1];
        this.legPart = array[2];
        this.weaponPart = array[3];
    }

    /**
     * The first hidden effect still running replaces head, body and legs with its anchorX, anchorY
     * and spawnX values, and removes the hat.
     */
    public final void applyTransform() {
        for (int i = 0; i < this.effects.size(); ++i) {
            final ParticleEffect particleEffect = (ParticleEffect) this.effects.get(i);
            if (particleEffect.hidden && !particleEffect.finished) {
                this.headPart = particleEffect.anchorX;
                this.bodyPart = particleEffect.anchorY;
                this.legPart = particleEffect.spawnX;
                this.hatPart = -1;
                return;
            }
        }
    }

    /**
     * Negative entries keep the current part. Cape -2 removes both cape and hat. Index 6 sets head
     * and 7 sets hat, so the array needs at least 8 entries.
     */
    public final void updateEquipment(final short[] array) {
        if (array[0] >= 0) {
            this.weaponPart = array[0];
        }
        if (array[1] == -2) {
            this.capePart = -1;
        } else if (array[1] >= 0) {
            this.capePart = array[1];
            if (this.capePart == 0) {
                this.capePart = -1;
            }
        }
        if (array[3] >= 0) {
            this.bodyPart = array[3];
        }
        if (array[5] >= 0) {
            this.legPart = array[5];
        }
        if (array[1] == -2) {
            this.hatPart = -1;
        } else if (array[7] >= 0) {
            this.hatPart = array[7];
        }
        if (array[6] >= 0) {
            this.headPart = array[6];
        }
    }

    public void reset() {
    }

    public void setAction(final int n) {
    }

    public void setDirection(final byte b) {
    }

    public final void setSpeed(final int speed, final int verticalSpeed) {
        this.speed = speed;
        this.verticalSpeed = verticalSpeed;
    }

    public final void enterMap(final byte b) {
        // Mode 2: within 100 px of either map edge, the actor is moved onto the edge and aims at
        // its old x, so it walks in.
        if (b == 2) {
            if (this.posX < 100) {
                this.targetX = this.posX;
                this.posX = 0;
                return;
            }
            if (this.posX > GameState.tileMap.pixelWidth - 100) {
                this.targetX = this.posX;
                this.posX = GameState.tileMap.pixelWidth;
                return;
            }
        }
        else if (b == 1) {
            // Mode 1: hidden for 6 ticks, with an appear effect when BattleScene.allowAll is set.
            this.hidden = true;
            this.hideTimer = 6;
            if (BattleScene.allowAll) {
                BattleScene.spawnEffect((short) 32, 0, this.posX, this.posY, this.typeId, this.kind, (byte) this.facing, null);
                return;
            }
        }
        else if (b == 3) {
            // Mode 3 reads the tileMatrix row of the current tile: column 3 is x, 2 is the spawn
            // byte and 4 is y. With overlays, x becomes the last overlay's x plus column 5 times a
            // spacing of 40, or 20 past 6 overlays, or 5 past 10. For example, 8 overlays and
            // column 5 = -1 give last x - 20.
            int n = 0;
            int n2 = -1;
            for (int i = 0; i < TileMap.tileMatrix.length; ++i) {
                if (TileMap.tileMatrix[i][0] == GameState.tileMap.tileId) {
                    n = TileMap.tileMatrix[i][3];
                    n2 = i;
                    break;
                }
            }
            if (n2 == -1) {
                return;
            }
            if (BattleScene.overlays.size() > 0) {
                int n3 = 40;
                if (BattleScene.overlays.size() > 6) {
                    n3 = 20;
                }
                if (BattleScene.overlays.size() > 10) {
                    n3 = 5;
                }
                if (BattleScene.overlays.size() > 0) {
                    final Character follower = (Character) BattleScene.overlays.get(BattleScene.overlays.size() - 1);
                    if (n2 != -1) {
                        n = follower.posX + TileMap.tileMatrix[n2][5] * n3;
                    }
                }
            }
            this.spawnAt((byte) TileMap.tileMatrix[n2][2], n, TileMap.tileMatrix[n2][4]);
        }
    }

    /**
     * Advances the frame for the current state. A footprint is spawned every third walking tick on
     * walk flag 0 tiles. keepWalking holds the walk state at zero velocity.
     */
    public final void updateAnimation() {
        ++this.frameIndex;
        if (this.state != 0 && this.state != 4) {
            this.stepping = false;
        }
        switch (this.state) {
            case 0: {
                this.updateIdle();
                break;
            }
            case 1: {
                int[] array = this.walkFrames;
                if (this.isRiding() && this.mount != null) {
                    array = this.idleFrames;
                } else if (GameState.frameCounter % 3 == 0) {
                    if (GameState.tileMap.getWalkFlag(this.posX, this.posY) == 0 && this.leavesTracks) {
                        BattleScene.spawnParticle((byte) 0, this.posX, this.posY, this.facing, this.footprintIndex++);
                    }
                    if (this.footprintIndex > 100) {
                        this.footprintIndex = 0;
                    }
                }
                if (this.frameIndex > array.length - 1) {
                    this.frameIndex = 0;
                }
                if (this.velocityX == 0 && this.velocityY == 0 && this.path == null && !this.keepWalking) {
                    this.state = 0;
                    this.frameIndex = 0;
                }
                this.frame = array[this.frameIndex];
                break;
            }
            case 2: {
                this.updateController();
                break;
            }
            case 3: {
                this.finishAction();
                break;
            }
            // The knockback pose returns early, so facing, hiding and part visibility are not
            // updated during it.
            case 4: {
                this.frame = 38;
                this.updateJump();
                return;
            }
            case 5: {
                this.frame = 60;
                break;
            }
        }
        this.updateFacing();
        // Outside controller playback, the jump advances and hidden weapon and legs are shown
        // again. A hidden actor reappears once hideTimer runs out.
        if (this.state != 2) {
            this.updateJump();
            if (!this.showWeapon) {
                this.showWeapon = true;
            }
            if (!this.showLegs) {
                this.showLegs = true;
            }
            if (this.hidden) {
                if (this.hideTimer > 0) {
                    --this.hideTimer;
                    return;
                }
                this.hidden = false;
            }
        }
    }

    public void updateIdle() {
        if (this.frameIndex > this.idleFrames.length - 1) {
            this.frameIndex = 0;
        }
        this.frame = this.idleFrames[this.frameIndex];
    }

    /**
     * Alternative tick driven by the lengths in animations. A riding walk uses the idle
     * animation's length. When an action or controller animation wraps, the actor stops and idles.
     */
    public final void advanceFrame() {
        ++this.frameIndex;
        if (this.animations == null) {
            return;
        }
        int animState = this.state;
        if (this.isRiding() && this.mount != null && this.state == 1) {
            animState = 0;
        }
        if (this.frameIndex > this.animations[animState].length - 1) {
            this.frameIndex = 0;
            if (this.state == 3 || this.state == 2) {
                this.state = 0;
                this.velocityX = 0;
                this.velocityY = 0;
            }
        }
        if (this.state == 1 && this.velocityX == 0 && this.velocityY == 0) {
            this.state = 0;
            this.frameIndex = 0;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
    }

    public void updateController() {
        if (this.controller != null) {
            final int nextFrame = this.controller.nextFrame();
            if (nextFrame == -1) {
                this.controller = null;
                this.state = 0;
                this.stopMoving();
                return;
            }
            this.frame = nextFrame;
        }
    }

    public final void updateFacing() {
        // Moving up or right turns the actor toward targetX. Moving left always faces 0, and
        // moving right faces 2.
        if (this.moveDirection == 1 || this.moveDirection == 2) {
            if (this.targetX > this.posX) {
                this.facing = 2;
            } else if (this.targetX < this.posX) {
                this.facing = 0;
            }
        }
        if (this.moveDirection == 0 && this.facing == 2) {
            this.facing = 0;
            return;
        }
        if (this.moveDirection == 2 && this.facing == 0) {
            this.facing = 2;
        }
    }

    public void finishAction() {
        this.state = 0;
    }

    /**
     * Priority is 3 over 1 over 2. Given quests map role 0 to 1, role 1 to 2 and role 2 to 3.
     * Being a quest's target gives 2 only if nothing is set yet. The loop stops once 3 is reached.
     */
    public final void updateQuestMarker() {
        this.questMarker = 0;
        for (int i = 0; i < Player.questList.size(); ++i) {
            final Message speech = (Message) Player.questList.get(i);
            if (speech.spawnId == this.typeId) {
                if (this.questMarker == 0) {
                    if (speech.role == 0) {
                        this.questMarker = 1;
                    }
                    if (speech.role == 1) {
                        this.questMarker = 2;
                    }
                    if (speech.role == 2) {
                        this.questMarker = 3;
                    }
                }
                else if (this.questMarker == 1) {
                    if (speech.role == 2) {
                        this.questMarker = 3;
                    }
                }
                else if (this.questMarker == 2) {
                    if (speech.role == 0) {
                        this.questMarker = 1;
                    }
                    if (speech.role == 2) {
                        this.questMarker = 3;
                    }
                }
            }
            else if (speech.targetId == this.typeId && this.questMarker == 0) {
                this.questMarker = 2;
            }
            if (this.questMarker == 3) {
                return;
            }
        }
    }

    public final void updateBlink() {
        // The sleeping hero keeps its eyes closed.
        if (this == BattleScene.hero && Player.sleeping) {
            this.blinkState = 1;
            return;
        }
        if (this.blinkState < 2) {
            ++this.blinkTimer;
            // A blink cycle lasts 8 ticks, with state 1 on ticks 2 to 5, then waits 50 to 99 ticks
            // (20 to 69 for classType 4) before the next cycle.
            if (this.blinkTimer > 1 && this.blinkTimer < 6) {
                this.blinkState = 1;
            }
            else {
                this.blinkState = 0;
            }
            if (this.blinkTimer >= 8) {
                this.blinkTimer = 0;
                this.blinkState = 2;
                if (this.classType != 4) {
                    this.blinkDelay = MathUtil.randomInRange(50, 100);
                    return;
                }
                this.blinkDelay = MathUtil.randomInRange(20, 70);
            }
        }
        else {
            ++this.blinkTimer;
            if (this.blinkTimer >= this.blinkDelay) {
                this.blinkTimer = 0;
                this.blinkState = 0;
            }
        }
    }

    /**
     * An effect of a kind already present only restarts the old one with the new lifetime. For the
     * hero, the old one also takes the new extras list. Kind 1003 is lifted to half the height
     * minus 5; for example, height 40 gives -15.
     */
    public final void addEffect(final ParticleEffect particleEffect2) {
        for (int i = 0; i < this.effects.size(); ++i) {
            final ParticleEffect particleEffect = (ParticleEffect) this.effects.get(i);
            if (particleEffect.kind == particleEffect2.kind) {
                particleEffect.start(particleEffect2.lifetime);
                if (this == BattleScene.hero) {
                    particleEffect.extras.clear();
                    particleEffect.extras = particleEffect2.extras;
                }
                return;
            }
        }
        switch (particleEffect2.kind) {
            case 1002: {
                particleEffect2.offsetY = 0;
                break;
            }
            case 1003: {
                particleEffect2.offsetY = -this.height / 2 + 5;
                break;
            }
        }
        this.effects.add(particleEffect2);
    }

    /**
     * Rebuilds the shared formationPositions from Enemy4.offsets[0] plus a random jitter, so every
     * character sees the new values. Also picks a random delay below 70.
     */
    public final void initFormation() {
        this.formationIds = new short[]{21, 34, 38};
        Character.formationPositions = new int[3][];
        this.randomDelay = MathUtil.randomBelow(70);
        for (int i = 0; i < Enemy4.offsets[0].length; ++i) {
            Character.formationPositions[i] = new int[2];
            for (int j = 0; j < Enemy4.offsets[0][i].length; ++j) {
                Character.formationPositions[i][j] = Enemy4.offsets[0][i][j] + MathUtil.randomNonZero(2);
            }
        }
    }

    /**
     * Default type. drawInfoPanel shows map names for 0 and 2, an event gauge for 99, and hp
     * otherwise.
     */
    public int getType() {
        return 1;
    }

    /**
     * Keeps one attachment per type. A stronger existing one is kept and the new one dropped; an
     * equal or weaker one is replaced.
     */
    public final void addAttachment(final short n, final short n2) {
        int index = 0;
        while (index < this.attachments.size()) {
            final Attachment attachment = (Attachment) this.attachments.get(index);
            if (attachment.type != n) {
                ++index;
                continue;
            }
            if (attachment.strength() > n2) {
                return;
            }
            this.attachments.remove(attachment);
            break;
        }
        final Attachment e = new Attachment(this, n, n2);
        this.attachments.add(e);
    }

    /**
     * When actionTimer hits 0, the target becomes home. Within speed of the target, the actor
     * stops and idles unless it is in states 2 to 4.
     */
    public final void updateMovement() {
        if (this.actionTimer == 0) {
            this.targetX = this.homeX;
            this.targetY = this.homeY;
        }
        if (this.posX == this.targetX && this.posY == this.targetY) {
            return;
        }
        if (MathUtil.abs(this.posX - this.targetX) <= this.speed && MathUtil.abs(this.posY - this.targetY) <= this.speed) {
            if (this.state != 2 && this.state != 3 && this.state != 4) {
                this.targetX = this.posX;
                this.targetY = this.posY;
                this.velocityX = 0;
                this.velocityY = 0;
                this.state = 0;
            }
            return;
        }
        this.stepTowardTarget();
    }

    public void think() {
    }

    public void spawnAt(final byte b, final int n, final int n2) {
    }

    public final boolean canAttack() {
        // Combat modes 2 and 3 cannot attack.
        if (this.combatMode != 2 && this.combatMode != 3) {
            return true;
        }
        return false;
    }

    public int getSpecialId() {
        return -1;
    }

    /**
     * Width plus 8, rounded up to even. For example, 51 gives 59 and then 60, so the panel is 66,
     * raised to the minimum of 74.
     */
    public final void measureName() {
        this.nameWidth = Fonts.title.stringWidth(this.displayName) + 8;
        this.nameWidth += this.nameWidth % 2;
        this.panelWidth = this.nameWidth + 6;
        if (this.panelWidth < 74) {
            this.panelWidth = 74;
        }
    }

    public final boolean isRiding() {
        // Depends only on the map and stage, not on mount: true in path mode 4, on a boat, on the
        // login screen, or before the map is initialized in path modes 5 and 8.
        if (TileMap.pathMode != 4 && this.onBoat == 0 && GameState.stage != GameState.loginMenu && (TileMap.initialized || TileMap.pathMode != 5 && TileMap.pathMode != 8)) {
            return false;
        }
        return true;
    }

    /**
     * Wraps a one-entry target list holding this actor's id, kind and hp, plus an item carrying
     * the effect, and sends both to the receiveSkill hook.
     */
    public void triggerSkill(final byte b, final short n, final short n2) {
        final ActorList list = new ActorList();
        final SpawnEntry damageRecord = new SpawnEntry(this.typeId, this.kind);
        damageRecord.setPosition(0, this.hp);
        list.add(damageRecord);
        final ItemData itemData = new ItemData((short) (-1), n);
        itemData.setEffect(b, n, n2);
        this.receiveSkill(itemData, list);
    }

    /**
     * Forward search by linkId among kind 10 actors. Unlike find, removed actors are returned too.
     */
    public static Character findLinked(final short n) {
        for (int i = 0; i < BattleScene.units.size(); ++i) {
            final Character character = (Character) BattleScene.units.get(i);
            if (character.kind == 10 && character.linkId == n) {
                return character;
            }
        }
        return null;
    }

    /**
     * Also resets target, jump, state and animation, so the actor stands idle on the new spot.
     */
    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
        this.targetX = posX;
        this.targetY = posY;
        this.jumpHeight = 0;
        this.state = 0;
        this.frameIndex = 0;
    }

    public void onEvent(final short n, final short n2, final byte b) {
    }

    public void onEnter() {
    }

    public void onBoardTimer() {
    }

    public void onLeave() {
    }

    public void refresh(final MonsterInfo refresher) {
    }

    /**
     * Nulls the shared statics. cinitclone must run again before parts can be drawn.
     */
    public static void clears() {
        Character.names = null;
        Character.counter = 0;
        Character.shadow = null;
        Character.shadow2 = null;
        Character.shadow3 = null;
        Character.formationPositions = null;
        Character.partOffsets = null;
        Character.rideSlots = null;
    }

    public StatusEffect equipInfo;
    public short[] properties;
    public int lastX;
    public int lastY;
    public int lastFaceDir;
    public int spriteRow;
    public short[] walkCycle;
    public int[] relativeHitbox;
    public int stance;
    public int clickState;
    public boolean forceRefresh;

    /**
     * Protection rank read by Player.canAttack: in the open fight modes an actor of tier 2 or 3 is
     * never attackable.
     */
    public byte tier;
    /**
     * Non-zero while a monster fights back; auto fight gives up a target that does not once it has
     * strayed far from where auto attack began.
     */
    public byte aggro;
}
