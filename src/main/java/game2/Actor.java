/*
 * Runs an on-screen actor: it steps toward target points, picks animation frames from frame
 * tables, and draws itself from up to seven equipment part sprites placed by a shared per-frame
 * offset table. Each tick, tick() moves the actor and updates speech, hit effects, blinking,
 * attacks, vehicle bobbing, the displayed-HP drain and knock-out flight. updateAnimation(), or
 * updateAmbient() with its random wander targets, turns actionState into frameIndex, and
 * drawSelf() renders that frame between layered effects and attacks. The static tables built by
 * cinitclone() are shared by every instance and are nulled by clears(), so cinitclone() must run
 * again before any drawing. Menu buttons built here carry action codes that onMouseDown() handles.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.ObjectTable;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.fonts.NameFont;
import game2.com.dorverio.onepiece.fonts.TitleFont;

public class Actor extends PanelRenderer
{
	/**
	 * Used as the menu title in showMenu.
	 */
	public String label = "";
	public String name = "";
	/**
	 * Pending speech text: updateSpeech passes it to say() on the next tick and then clears it, so
	 * each assignment produces one bubble.
	 */
	public String speech = null;
	public String hint = "";
	public static String[] tagNames;
	public static int counter;
	public short typeId;
	public short weaponId;
	public short altTypeId;
	public short spawnKind;
	/**
	 * Rows are indexed by actionState; updateActionFrame uses a row's length only to wrap
	 * frameTick and to end one-shot states.
	 */
	public int[][] actionFrames;
	public int[] offsets;
	public short[] extraIds;
	public int[] extraValues;
	/**
	 * Part ids for slots 0 to 6 as read by getSlotSprite: body, hat, hair, weapon, cape, shield,
	 * accessory. A value of -1 means the slot is empty, because only ids of zero or more are
	 * looked up in PartCatalog.
	 */
	public short bodySlot = -1;
	public short hairSlot = -1;
	public short hatSlot = -1;
	public short weaponSlot = -1;
	public short shieldSlot = -1;
	public short capeSlot = -1;
	public short accessorySlot = -1;
	/**
	 * Restore point written by applySlots; restoreSlots copies these four back when a costume hit
	 * effect expires and when the actor revives.
	 */
	private short savedBodySlot = -1;
	private short savedHairSlot = -1;
	private short savedHatSlot = -1;
	private short savedShieldSlot = -1;
	public int posX;
	public int posY;
	public int drawOffsetX;
	/**
	 * Height above posY. It is subtracted from the body's draw y and from the name tag and bar
	 * positions, and updateJump lets it fall back to zero.
	 */
	public int jumpHeight;
	public int bobOffset;
	public int bobSpeed;
	public int velX;
	public int velY;
	public int viewRangeX;
	public int hitHeight;
	public int maxSpeedX;
	public int maxSpeedY;
	public int spawnDelay;
	public int maxHealth;
	public int frameIndex;
	public int targetX;
	public int targetY;
	public int homeX;
	public int homeY;
	public int originX;
	public int originY;
	/**
	 * Only its sign is read here: in updateAmbient a negative value sends wander targets toward
	 * larger x, and the actor leaves the screen on the right.
	 */
	public int facing;
	public int spirit;
	public int stamina;
	public int strength;
	public int cooldown;
	public int defense;
	public int recoil;
	public int shakeX;
	public int shakeY;
	/**
	 * Width of the info panel box. measureName sets it to at least 74; until then it is 60.
	 */
	private int boxWidth = 60;
	public int nameWidth;
	/**
	 * tick counts this down until it reaches -1; returnHome redirects the target home only on a
	 * tick where it equals 0.
	 */
	public int idleTimer = 0;
	private int idleTicks;
	public int displayValue;
	public int pushDir = 0;
	public int flyStartX;
	public int flyStartY;
	public int spinAngle;
	public int flyVelX;
	public int flyDriftY;
	public int hp;
	/**
	 * HP value shown in the info panel's bar. tick drains it toward hp instead of letting it jump
	 * down.
	 */
	public int hpShown;
	public int mp;
	public int maxHp;
	public int maxMp;
	public int level;
	public int coins;
	public int luck;
	public int agility;
	public int armor;
	public int rank;
	public int rankPoints;
	public int elementType = -1;
	/**
	 * Values handled by updateAnimation: 0 idle, 1 walking, 2 driven by animator, 3 finished
	 * through finishAction, 4 knocked out (set by knockOut), 5 fixed frame 60.
	 */
	public int actionState;
	/**
	 * 0 left, 1 up, 2 right, 3 down, matching the velocities that moveHorizontally, moveVertically
	 * and applyVelocity assign.
	 */
	public int moveDir;
	/**
	 * A value of 2 draws the sprite mirrored in drawSpriteFrame and flips the small shadow and
	 * cursor offsets; any other value draws it unmirrored.
	 */
	public int facingDir;
	public int spawnFrame;
	/**
	 * Counts axis swaps in handleBlocked. Reaching 10 jumps it to 25, which suspends swapping
	 * until later calls bring it back below 12.
	 */
	private int turnCount = 0;
	public int waitFrames;
	public int attackTimer = 0;
	public int randomSeed;
	public int stunTimer;
	public int hideTimer;
	public int frameTick;
	/**
	 * Height above hitHeight at which tick keeps the speech bubble.
	 */
	public int hoverHeight = 30;
	/**
	 * Countdown read by tick: at 1 the actor jumps to its target and at 0 it becomes visible
	 * again.
	 */
	private int blinkState = 0;
	/**
	 * Protection shown by the safe icon. updateSafeTimer clears it once this many whole seconds
	 * have passed since lastHitTime.
	 */
	public int safeSeconds;
	public long lastHitTime = 0L;
	public long lastEventTime = 0L;
	public AttackInfo attackInfo;
	public Actor partner;
	public Companion sheet;
	public static SpriteImage shadowImage1;
	private static SpriteImage shadowImage2;
	private static SpriteImage shadowImage3;
	public ObjectTable stats = new ObjectTable();
	public Tooltip speechBubble;
	public MoveController equipBag = null;
	public Animator animator;
	public byte dropChance;
	private byte stepCount;
	public byte colorTone;
	public byte classId;
	public byte teamId;
	public byte zoneId;
	public byte pendingRank;
	public byte buffIcon = -1;
	public byte badgeIcon = -1;
	public byte marker;
	public byte direction;
	public byte moveType;
	public byte shieldCount = 0;
	public byte comboCount = 0;
	public byte busyFlag;
	public byte skinId;
	public byte statusIcon;
	public byte hideSlots = 0;
	public byte subType;
	public byte mountType;
	private byte pendingFlag = 0;
	public byte pendingAttack = 0;
	public byte hideAccessory = 0;
	public byte weaponStyle = 0;
	public byte effectLevel = 0;
	public long activatedAt;
	public long flyTimer;
	/**
	 * Chooses the axis order in stepTowardTarget: horizontal first when true, vertical first
	 * otherwise. handleBlocked toggles it.
	 */
	private boolean flipped;
	public boolean hidden;
	public boolean canAttack = true;
	public boolean isGhost = false;
	public boolean canShowHat = true;
	public boolean isBoss = false;
	public boolean isFlying = false;
	public boolean dead = false;
	public boolean flyDone = false;
	public boolean fallen = false;
	public boolean invincible = false;
	public boolean canRaid = false;
	public boolean isLocked = false;
	public boolean highlighted;
	public boolean keepWalking;
	public short[] pathPoints;
	public short[] specialIds;
	public ObjectList effects = new ObjectList();
	public ObjectList hitEffects = new ObjectList();
	public ObjectList attacks = new ObjectList();
	public ObjectList buffs = new ObjectList();
	public byte lastDamageFlag = 0;
	public int lastDamage = 0;
	public int lastHeal = 0;
	public long lastStepTime = 0L;
	/**
	 * Shared by all actors, with rows of two values. initSpecial replaces it with jittered values.
	 */
	public static int[][] stepTable;
	public ItemData weapon;
	public Vehicle vehicle;
	private int loopCount = 0;
	public int ageTicks = 0;
	/**
	 * Vertical speed for updateJump; it drops by 2 each call while the actor is in the air.
	 */
	private int recoilVel;
	/**
	 * Indexed [frame][slot] to give { part frame, x offset, y offset }. frameIndex values from the
	 * frame arrays select the first index, so every frame id used must be below the table's 63
	 * rows.
	 */
	private static int[][][] spriteOffsets;
	public int[] idleFrames;
	public int[] walkFrames;
	public int[] attackFrames;
	private int[][] stateFrames;
	/**
	 * Slot draw order when facing unmirrored. Later entries are drawn over earlier ones.
	 */
	private int[] slotOrderA;
	/**
	 * Slot draw order when mirrored, so the weapon and accessory go behind the body.
	 */
	private int[] slotOrderB;
	/**
	 * Rows for body, shield and cape, in the order drawEquipSet fetches those three parts.
	 */
	private static int[] slotOrderC;
	private boolean wasMoving;
	/**
	 * Rest length, in updateBlink calls, before the eyes open again.
	 */
	private int blinkDelay;
	/**
	 * 0 and 1 pick rows of the eye strip drawn over special skins; 2 means no eye overlay is
	 * drawn.
	 */
	private int blinkFrame;
	private int blinkTick;
	public byte lookDir;
	public byte lookState;
	/**
	 * Amount removed from hpShown per tick once the drain starts; it grows with the gap but never
	 * shrinks during one drain.
	 */
	private int hpDrainStep;
	private int hpDrainDelay;

	/**
	 * Registers the class with Static and then fills the shared tables, so they exist before any
	 * instance is drawn.
	 */
	static
	{
		Static.regClass(82);
		cinitclone();
	}

	/**
	 * Rebuilds every static table. clears() nulls them, and drawing before this runs again would
	 * throw a NullPointerException on spriteOffsets.
	 */
	public static void cinitclone()
	{
		Actor.counter = 0;
		// Default step table. initSpecial overwrites it for all actors at once.
		Actor.stepTable = new int[][] { { 5, 10 }, { 18, 9 }, { 24, 12 } };
		// per frame and body slot: { part frame, x offset, y offset }
		Actor.spriteOffsets = new int[][][] {
			{ { 0, -5, -42 }, { 0, -11, -18 }, { 0, -8, -30 }, { 0, -15, -39 }, { 0, -9, -44 }, { 0, -8, -44 }, { 0, -29, -57 } },
			{ { 0, -5, -41 }, { 0, -11, -18 }, { 0, -8, -29 }, { 0, -15, -38 }, { 0, -9, -43 }, { 0, -8, -43 }, { 0, -29, -57 } },
			{ { 0, -11, -40 }, { 1, -18, -18 }, { 1, -11, -31 }, { 1, -18, -42 }, { 0, -15, -42 }, { 0, -14, -42 }, { 0, -29, -57 } },
			{ { 0, -11, -41 }, { 2, -6, -18 }, { 2, -7, -30 }, { 2, -14, -43 }, { 0, -15, -43 }, { 0, -14, -43 }, { 0, -29, -57 } },
			{ { 0, -11, -43 }, { 3, -6, -22 }, { 3, -17, -37 }, { 3, -17, -45 }, { 0, -15, -45 }, { 0, -14, -45 }, { 0, -29, -57 } },
			{ { 0, -11, -41 }, { 4, -14, -20 }, { 3, -17, -35 }, { 4, -17, -43 }, { 0, -15, -43 }, { 0, -14, -43 }, { 0, -29, -57 } },
			{ { 0, -11, -42 }, { 5, -5, -19 }, { 2, -7, -31 }, { 2, -14, -44 }, { 0, -15, -44 }, { 0, -14, -44 }, { 0, -29, -57 } },
			{ { 0, -11, -44 }, { 6, -9, -23 }, { 4, -13, -35 }, { 5, -17, -46 }, { 0, -15, -46 }, { 0, -14, -46 }, { 0, -29, -57 } },
			{ { 1, -7, -40 }, { 7, -12, -17 }, { 5, -15, -29 }, { 6, -22, -47 }, { 0, -11, -42 }, { 0, -10, -42 }, { 0, -29, -57 } },
			{ { 1, -7, -39 }, { 7, -12, -17 }, { 5, -15, -28 }, { 6, -22, -46 }, { 0, -11, -41 }, { 0, -10, -41 }, { 0, -29, -57 } },
			{ { 3, -6, -39 }, { 7, -12, -17 }, { 5, -15, -28 }, { 6, -22, -46 }, { 0, -10, -41 }, { 0, -9, -41 }, { 0, -29, -57 } },
			{ { 2, -7, -42 }, { 6, -9, -18 }, { 5, -15, -31 }, { 7, -22, -43 }, { 0, -11, -44 }, { 0, -10, -44 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 5, -4, -16 }, { 5, -15, -30 }, { 8, -22, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 8, -17, -18 }, { 2, -6, -30 }, { 9, -18, -32 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -42 }, { 6, -8, -18 }, { 2, -6, -31 }, { 9, -18, -33 }, { 0, -14, -44 }, { 0, -13, -44 }, { 0, -29, -57 } },
			{ { 2, -13, -39 }, { 9, -21, -18 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } },
			{ { 2, -13, -39 }, { 14, -9, -18 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } },
			{ { 4, -13, -40 }, { 9, -21, -18 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } },
			{ { 4, -13, -40 }, { 14, -9, -18 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 8, -17, -18 }, { 8, -2, -46 }, { 12, -9, -55 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 6, -8, -18 }, { 8, -2, -46 }, { 12, -9, -55 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 8, -17, -18 }, { 9, -2, -48 }, { 13, -4, -56 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 6, -8, -18 }, { 9, -2, -48 }, { 13, -4, -56 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -12, -39 }, { 8, -17, -18 }, { 10, -4, -32 }, { 14, 4, -50 }, { 0, -16, -41 }, { 0, -15, -41 }, { 0, -29, -57 } },
			{ { 1, -12, -39 }, { 6, -8, -18 }, { 10, -4, -32 }, { 14, 4, -50 }, { 0, -16, -41 }, { 0, -15, -41 }, { 0, -29, -57 } },
			{ { 2, -10, -40 }, { 9, -21, -18 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } },
			{ { 2, -10, -40 }, { 14, -9, -18 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } },
			{ { 1, -5, -44 }, { 10, -21, -27 }, { 12, -9, -32 }, { 16, -16, -41 }, { 0, -9, -46 }, { 0, -8, -46 }, { 0, -29, -57 } },
			{ { 2, -7, -44 }, { 11, -23, -29 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } },
			{ { 2, -7, -44 }, { 12, -28, -25 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } },
			{ { 2, -7, -44 }, { 13, -17, -37 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 8, -17, -18 }, { 14, -16, -29 }, { 18, -25, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 14, -9, -17 }, { 14, -16, -29 }, { 18, -25, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -4, -41 }, { 8, -17, -18 }, { 15, -11, -34 }, { 19, -16, -47 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 1, -4, -41 }, { 14, -9, -17 }, { 15, -11, -34 }, { 19, -16, -47 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 8, -17, -18 }, { 16, -19, -30 }, { 20, -28, -43 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 14, -9, -17 }, { 16, -19, -30 }, { 20, -28, -43 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -4, -41 }, { 8, -17, -18 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 1, -4, -41 }, { 14, -9, -17 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 2, -7, -41 }, { 8, -17, -18 }, { 18, -13, -29 }, { 22, -26, -31 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 2, -7, -41 }, { 14, -9, -17 }, { 18, -13, -29 }, { 22, -26, -31 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 2, -2, -41 }, { 9, -19, -18 }, { 19, -9, -29 }, { 23, -19, -39 }, { 0, -6, -43 }, { 0, -5, -43 }, { 0, -29, -57 } },
			{ { 2, -2, -41 }, { 14, -8, -17 }, { 19, -9, -29 }, { 23, -19, -39 }, { 0, -6, -43 }, { 0, -5, -43 }, { 0, -29, -57 } },
			{ { 1, -13, -39 }, { 1, -18, -17 }, { 10, -5, -32 }, { 14, 3, -50 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } },
			{ { 1, -13, -40 }, { 2, -6, -18 }, { 10, -5, -33 }, { 14, 3, -51 }, { 0, -17, -42 }, { 0, -16, -42 }, { 0, -29, -57 } },
			{ { 1, -13, -42 }, { 3, -6, -22 }, { 10, -5, -35 }, { 14, 3, -53 }, { 0, -17, -44 }, { 0, -16, -44 }, { 0, -29, -57 } },
			{ { 1, -13, -40 }, { 4, -14, -19 }, { 10, -5, -33 }, { 14, 3, -51 }, { 0, -17, -42 }, { 0, -16, -42 }, { 0, -29, -57 } },
			{ { 1, -13, -41 }, { 5, -5, -19 }, { 10, -5, -34 }, { 14, 3, -52 }, { 0, -17, -43 }, { 0, -16, -43 }, { 0, -29, -57 } },
			{ { 1, -13, -44 }, { 6, -9, -23 }, { 10, -5, -37 }, { 14, 3, -55 }, { 0, -17, -46 }, { 0, -16, -46 }, { 0, -29, -57 } },
			{ { 3, -3, -41 }, { 8, -17, -18 }, { 17, -14, -34 }, { 21, -19, -48 }, { 0, -7, -43 }, { 0, -6, -43 }, { 0, -29, -57 } },
			{ { 3, -4, -41 }, { 14, -9, -17 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 3, -4, -42 }, { 5, -5, -19 }, { 17, -15, -35 }, { 21, -20, -49 }, { 0, -8, -44 }, { 0, -7, -44 }, { 0, -29, -57 } },
			{ { 2, -13, -39 }, { 1, -18, -17 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } },
			{ { 4, -13, -40 }, { 1, -18, -17 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } },
			{ { 2, -10, -40 }, { 1, -18, -17 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } },
			{ { 0, -17, -44 }, { 11, -23, -29 }, { 4, -19, -35 }, { 5, -23, -46 }, { 0, -21, -46 }, { 0, -20, -46 }, { 0, -29, -57 } },
			{ { 2, -15, -44 }, { 12, -28, -25 }, { 4, -18, -34 }, { 5, -22, -45 }, { 0, -19, -46 }, { 0, -18, -46 }, { 0, -29, -57 } },
			{ { 2, -20, -43 }, { 12, -28, -25 }, { 6, -26, -32 }, { 10, -8, -35 }, { 0, -24, -45 }, { 0, -23, -45 }, { 0, -29, -57 } },
			{ { 4, -19, -44 }, { 12, -28, -25 }, { 7, -25, -33 }, { 11, -1, -21 }, { 1, -23, -46 }, { 1, -22, -46 }, { 0, -29, -57 } },
			{ { 4, -19, -44 }, { 11, -23, -29 }, { 7, -25, -33 }, { 11, -1, -21 }, { 1, -23, -46 }, { 1, -22, -46 }, { 0, -29, -57 } },
			{ { 1, -11, -40 }, { 14, -9, -18 }, { 1, -11, -31 }, { 1, -18, -42 }, { 0, -15, -42 }, { 0, -14, -42 }, { 0, -29, -57 } },
			{ { 1, -8, -42 }, { 0, -11, -18 }, { 5, -16, -31 }, { 6, -23, -49 }, { 0, -12, -44 }, { 0, -11, -44 }, { 0, -29, -57 } }
		};
		// Slot rows 0, 5 and 4 supply the offsets for the body, shield and cape parts in
		// drawEquipSet.
		Actor.slotOrderC = new int[] { 0, 5, 4 };
	}

/**
 * Builds the per-instance frame sequences. Each array entry is one tick, so a frame repeated n
 * times is held for n ticks.
 */
public Actor()
{
	// 13-tick idle cycle: frame 0 for 4 ticks, frame 1 for 5, then frame 0 for 4.
	this.idleFrames = new int[13];
	this.idleFrames[0] = 0;
	this.idleFrames[1] = 0;
	this.idleFrames[2] = 0;
	this.idleFrames[3] = 0;
	this.idleFrames[4] = 1;
	this.idleFrames[5] = 1;
	this.idleFrames[6] = 1;
	this.idleFrames[7] = 1;
	this.idleFrames[8] = 1;
	this.idleFrames[9] = 0;
	this.idleFrames[10] = 0;
	this.idleFrames[11] = 0;
	this.idleFrames[12] = 0;
	// Walk cycle of frames 2 to 7, each held 3 ticks, giving 18 ticks per loop.
	this.walkFrames = new int[] { 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7 };
	this.attackFrames = new int[] { 8, 8, 10, 10, 10, 10 };
	this.stateFrames = new int[3][];
	final int[] stateFrames = new int[74];
	stateFrames[2] = 7;
	stateFrames[3] = 7;
	stateFrames[4] = 7;
	stateFrames[5] = 7;
	stateFrames[6] = 7;
	stateFrames[7] = 7;
	stateFrames[8] = 7;
	stateFrames[9] = 3;
	stateFrames[10] = 3;
	stateFrames[11] = 3;
	stateFrames[12] = 3;
	stateFrames[13] = 3;
	stateFrames[14] = 3;
	stateFrames[15] = 3;
	stateFrames[16] = 4;
	stateFrames[17] = 4;
	stateFrames[18] = 4;
	stateFrames[19] = 4;
	stateFrames[20] = 4;
	stateFrames[21] = 4;
	stateFrames[22] = 4;
	stateFrames[23] = 6;
	stateFrames[24] = 6;
	stateFrames[25] = 6;
	stateFrames[26] = 6;
	stateFrames[27] = 6;
	stateFrames[28] = 6;
	stateFrames[29] = 6;
	stateFrames[30] = 1;
	stateFrames[31] = 1;
	stateFrames[32] = 1;
	stateFrames[33] = 1;
	stateFrames[38] = 7;
	stateFrames[39] = 7;
	stateFrames[40] = 7;
	stateFrames[41] = 7;
	stateFrames[42] = 7;
	stateFrames[43] = 7;
	stateFrames[44] = 7;
	stateFrames[45] = 3;
	stateFrames[46] = 3;
	stateFrames[47] = 3;
	stateFrames[48] = 3;
	stateFrames[49] = 3;
	stateFrames[50] = 3;
	stateFrames[51] = 3;
	stateFrames[52] = 4;
	stateFrames[53] = 4;
	stateFrames[54] = 4;
	stateFrames[55] = 4;
	stateFrames[56] = 4;
	stateFrames[57] = 4;
	stateFrames[58] = 4;
	stateFrames[59] = 6;
	stateFrames[60] = 6;
	stateFrames[61] = 6;
	stateFrames[62] = 6;
	stateFrames[63] = 6;
	stateFrames[64] = 6;
	stateFrames[65] = 6;
	stateFrames[66] = 1;
	stateFrames[67] = 1;
	stateFrames[68] = 1;
	stateFrames[69] = 1;
	this.stateFrames[0] = stateFrames;
	final int[] stateFrames2 = new int[38];
	stateFrames2[2] = 27;
	stateFrames2[3] = 27;
	stateFrames2[4] = 27;
	stateFrames2[5] = 27;
	stateFrames2[6] = 27;
	stateFrames2[7] = 27;
	stateFrames2[8] = 28;
	stateFrames2[9] = 28;
	stateFrames2[10] = 28;
	stateFrames2[11] = 27;
	stateFrames2[12] = 27;
	stateFrames2[13] = 27;
	stateFrames2[14] = 27;
	stateFrames2[15] = 27;
	stateFrames2[16] = 27;
	stateFrames2[17] = 27;
	stateFrames2[18] = 27;
	stateFrames2[19] = 27;
	stateFrames2[20] = 27;
	stateFrames2[21] = 27;
	stateFrames2[22] = 27;
	stateFrames2[23] = 29;
	stateFrames2[24] = 29;
	stateFrames2[25] = 29;
	stateFrames2[26] = 1;
	stateFrames2[27] = 1;
	stateFrames2[28] = 1;
	stateFrames2[29] = 1;
	stateFrames2[34] = 1;
	stateFrames2[35] = 1;
	stateFrames2[36] = 1;
	stateFrames2[37] = 1;
	this.stateFrames[1] = stateFrames2;
	final int[] stateFrames3 = new int[26];
	stateFrames3[2] = 14;
	stateFrames3[3] = 14;
	stateFrames3[4] = 14;
	stateFrames3[5] = 13;
	stateFrames3[6] = 13;
	stateFrames3[7] = 13;
	stateFrames3[8] = 39;
	stateFrames3[9] = 39;
	stateFrames3[10] = 39;
	stateFrames3[11] = 41;
	stateFrames3[12] = 41;
	stateFrames3[13] = 41;
	stateFrames3[14] = 39;
	stateFrames3[15] = 39;
	stateFrames3[16] = 39;
	stateFrames3[17] = 41;
	stateFrames3[18] = 41;
	stateFrames3[19] = 41;
	stateFrames3[20] = 39;
	stateFrames3[21] = 39;
	stateFrames3[22] = 39;
	stateFrames3[23] = 41;
	stateFrames3[24] = 41;
	stateFrames3[25] = 41;
	this.stateFrames[2] = stateFrames3;
	// Unmirrored order: hat, hair, body, shield, cape, weapon, accessory.
	this.slotOrderA = new int[] { 1, 2, 0, 5, 4, 3, 6 };
	this.slotOrderB = new int[] { 1, 2, 3, 6, 0, 5, 4 };
	this.wasMoving = false;
	// Starts in the rest phase with blinkDelay 0, so the first updateBlink call opens the eyes
	// right away.
	this.blinkFrame = 2;
	this.lookDir = 0;
	this.hpDrainStep = 0;
	this.hpDrainDelay = 0;
}
	
	/**
	 * Handles the action codes carried by buttons that this class creates: 0 quest list, 1 one
	 * quest entry, 2 to 4 the attack and confirm choices, each tied to this actor's typeId.
	 */
	public final void onMouseDown(final int action, final int argument)
	{
		switch(action)
		{
		case 0:
		{
			final ObjectList entries = this.findRelatedEntries();
			final ObjectList buttons = new ObjectList();
			for(int index = 0; index < entries.size(); ++index)
			{
				final Npc entry = (Npc)entries.get(index);
				// An entry with state 2 is selected at once: focus is cleared and the menu is
				// never shown.
				if(entry.state == 2)
				{
					GameCanvas.focus.active = false;
					GameCanvas.focus.target = null;
					entry.onSelect(this.typeId);
					return;
				}
				// Label is the entry title, with its icon name appended only for type 0 entries.
				// Action 1 plus entry.id route the click back to case 1.
				final Button button = new Button(new StringBuffer(String.valueOf(entry.title)).append((entry.type == 0) ? entry.iconName() : "").toString(), 1, entry.id, this);
				// The marker frame follows the entry state, so state 0 uses frame 1 and state 1
				// uses frame 2.
				if(entry.cardId == this.typeId)
				{
					button.setIcon(PanelRenderer.markerSprites, 1, entry.state + 1, 3);
				}
				else if(entry.state == 2 && entry.targetId == this.typeId)
				{
					button.setIcon(PanelRenderer.markerSprites, 1, 2, 3);
				}
				buttons.add(button);
			}
			GameCanvas.menu.show(buttons, 2, Strings.questsLabel);
			return;
		}
		case 1:
		{
			final Npc entry = Npc.findById((short)argument);
			if(entry != null)
			{
				entry.onSelect(this.typeId);
				return;
			}
			break;
		}
		case 2:
			// A positive pendingAttack asks first, offering buttons with codes 3 and 4; otherwise
			// the attack request is sent directly.
			if(this.pendingAttack > 0)
			{
				final ObjectList buttons = new ObjectList();
				buttons.add(new Button(Strings.actionLabel, 3, this));
				buttons.add(new Button(Strings.secondActionLabel, 4, this));
				GameCanvas.menu.show(buttons, 2, Strings.confirmTitle);
				return;
			}
			ServerPacketSender.getInstance().sendAttackTarget(this.typeId);
			GameCanvas.focus.active = false;
			return;
		case 3:
			ServerPacketSender.getInstance().sendAttackTarget(this.typeId);
			GameCanvas.focus.active = false;
			return;
		case 4:
			ServerPacketSender.getInstance().sendSlotCount(this.typeId);
			break;
		default:
			break;
		}
	}
	
	public void update(final Graphics2 g)
	{
	}
	
	/**
	 * Draws nothing but the animated target cursor, and only in view mode 0 while this actor is
	 * WorldScene.target. The cursor moves 2 px toward the facing side.
	 */
	public final void drawShadow(final Graphics2 g, final int unused)
	{
		if(WorldScene.viewMode != 0 || this != WorldScene.target)
		{
			return;
		}
		int shift = 2;
		if(this.facingDir == 2)
		{
			shift = -2;
		}
		// Advances one cursor frame every 4 game frames and wraps at the sprite's frameCount.
		PanelRenderer.targetCursor.drawFrame(GameCanvas.frameCounter / 4 % PanelRenderer.targetCursor.frameCount, this.posX + shift, this.posY, 0, 3, g);
	}
	
	/**
	 * Draws shadowImage1 at the given x, nudged 2 px toward the facing side, on the ground line
	 * posY.
	 */
	public final void drawShadowAt(final Graphics2 g, final int x)
	{
		int shift = 2;
		if(this.facingDir == 2)
		{
			shift = -2;
		}
		g.drawImage(Actor.shadowImage1, x + shift, this.posY, 3);
	}
	
	/**
	 * Variants 0 to 3 pick the shadow image; any other value draws nothing. Variants 2 and 3 load
	 * their images on first use and keep them in static fields.
	 */
	public final void drawShadowVariant(final Graphics2 g, final int x, final int offsetY, final int variant)
	{
		if(variant == 0)
		{
			g.drawImage(Actor.shadowImage1, x, this.posY + offsetY, 3);
		}
		else if(variant == 1)
		{
			g.drawImage(PanelRenderer.smallShadow, x, this.posY + offsetY, 3);
		}
		else if(variant == 2)
		{
			if(Actor.shadowImage2 == null)
			{
				Actor.shadowImage2 = Companion.loadImage("/shadow2.png");
			}
			g.drawImage(Actor.shadowImage2, x, this.posY + offsetY, 3);
		}
		else if(variant == 3)
		{
			// A failed load or draw of the third shadow is printed and skipped, so that frame
			// simply has no shadow.
			try
			{
				if(Actor.shadowImage3 == null)
				{
					Actor.shadowImage3 = Companion.loadImage("/shadow3.png");
				}
				g.drawImage(Actor.shadowImage3, x, this.posY + offsetY, 3);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public final void drawAt(final Graphics2 g, final int x, final int y)
	{
		this.drawBody(g, x, y);
	}
	
	/**
	 * Draw order, back to front: cursor, vehicle back and hull or the plain shadow, under-effects,
	 * back attacks, body, vehicle front, over-effects, front attacks. Changing the order changes
	 * what overlaps what.
	 */
	public final void drawSelf(final Graphics2 g)
	{
		this.drawShadow(g, 0);
		int bodyY = this.posY - this.jumpHeight;
		// The vehicle is drawn only when it belongs to this actor, which the shared typeId
		// confirms.
		if(this.isAllyMode() && this.vehicle != null && this.vehicle.typeId == this.typeId)
		{
			this.vehicle.drawBack(g);
			if(this.jumpHeight == 0)
			{
				// On a vehicle and not jumping, the body follows the bob: a bobOffset of -50 gives
				// bodyY = posY + 5.
				bodyY = this.posY - this.bobOffset / 10;
			}
			this.vehicle.drawHull(g);
		}
		else if(!this.hidden)
		{
			// The ground shadow is drawn only when the actor is not riding.
			this.drawShadowAt(g, this.posX - this.drawOffsetX);
		}
		if(!this.hidden)
		{
			this.drawBeneathEffects(g, this.posX - this.drawOffsetX, bodyY);
			this.drawBackAttacks(g);
			this.drawBody(g, this.posX - this.drawOffsetX, bodyY);
		}
		if(this.isAllyMode() && this.vehicle != null && this.vehicle.typeId == this.typeId)
		{
			this.vehicle.drawFront(g);
		}
		if(!this.hidden)
		{
			this.drawOverEffects(g, this.posX - this.drawOffsetX, bodyY);
			this.drawFrontAttacks(g);
		}
	}
	
	/**
	 * Draws only stages with phase -1, which go behind the body; drawOverEffects draws the rest.
	 */
	public final void drawBeneathEffects(final Graphics2 g, final int x, final int y)
	{
		for(int index = 0; index < this.hitEffects.size(); ++index)
		{
			final Stage stage = (Stage)this.hitEffects.get(index);
			if(stage.phase == -1)
			{
				stage.render(g, x, y);
			}
		}
	}
	
	/**
	 * Draws the stages that drawBeneathEffects skipped, plus every stage's overlay, on top of the
	 * body.
	 */
	public final void drawOverEffects(final Graphics2 g, final int x, final int y)
	{
		for(int index = 0; index < this.hitEffects.size(); ++index)
		{
			final Stage stage = (Stage)this.hitEffects.get(index);
			if(stage.phase != -1)
			{
				stage.render(g, x, y);
			}
			stage.renderOverlay(g, x, y);
		}
	}
	
	/**
	 * Draws attacks whose layer is not -1, in front of the body.
	 */
	public final void drawFrontAttacks(final Graphics2 g)
	{
		for(int index = 0; index < this.attacks.size(); ++index)
		{
			final Attack attack = (Attack)this.attacks.get(index);
			if(attack.layer != -1)
			{
				attack.draw(g);
			}
		}
	}
	
	/**
	 * Draws layer -1 attacks behind the body. Every attack's overlay is drawn here too, still
	 * before the body.
	 */
	public final void drawBackAttacks(final Graphics2 g)
	{
		for(int index = 0; index < this.attacks.size(); ++index)
		{
			final Attack attack = (Attack)this.attacks.get(index);
			if(attack.layer == -1)
			{
				attack.draw(g);
			}
			attack.drawOverlay(g);
		}
	}
	
	/**
	 * A negative mode forces the tag, both icons and the styled text path. mode 1 selects styled
	 * text, and any mode of 0 or more also draws the status icons at the end.
	 */
	public void drawNameTag(final Graphics2 g, byte color, final int mode)
	{
		if(WorldScene.isBusy((byte)0))
		{
			return;
		}
		// The tag is shown for everyone when showAllNames is set; otherwise only for the player,
		// the current target, or a forced negative mode.
		if(WorldScene.showAllNames || (WorldScene.player != null && this == WorldScene.player) || (WorldScene.target != null && this == WorldScene.target) || mode < 0)
		{
			int lift = 0;
			if(this.actionState == 4)
			{
				lift = 5;
			}
			// Example: posY 300, jumpHeight 0 and hitHeight 50 put the text at y 232, or at 237
			// while knocked out in state 4.
			final int tagY = this.posY - this.jumpHeight - this.hitHeight - 18 + lift;
			String text = this.name;
			if(WorldScene.showIds)
			{
				text = new StringBuffer(String.valueOf(this.name)).append(" ").append(this.typeId).toString();
			}
			// With showValues on, team 0 actors show displayValue instead of their name.
			if(WorldScene.showValues && this.teamId == 0 && mode >= 0)
			{
				text = new StringBuffer(String.valueOf(this.displayValue)).toString();
			}
			int shiftX = 0;
			if(WorldScene.showIcons || mode < 0)
			{
				// Bit 1 marks the weapon icon and bit 2 the element icon. The element icon needs
				// an elementType from 0 to 99 and a mode of 0 or more.
				int icons = 0;
				if(this.weapon != null && (GameCanvas.currentScreen == GameCanvas.mapScreen || TileMap.mode != 4))
				{
					icons = 1;
				}
				if(this.elementType < 100 && this.elementType >= 0 && mode >= 0)
				{
					icons += 2;
				}
				// With one icon the text moves 9 px away from it to make room. With both icons the
				// text stays centred and each icon moves 9 px further out.
				if(icons > 0)
				{
					final int halfWidth = NameFont.stringWidth(this.name) / 2;
					if(icons == 1)
					{
						shiftX = 9;
						this.drawWeaponIcon(g, this.posX - halfWidth, tagY + 5);
					}
					else if(icons == 2)
					{
						shiftX = -9;
						this.drawElementIcon(g, this.posX + halfWidth, tagY + 6);
					}
					else if(icons == 3)
					{
						this.drawElementIcon(g, this.posX + halfWidth + 9, tagY + 6);
						this.drawWeaponIcon(g, this.posX - halfWidth - 9, tagY + 5);
					}
				}
				// Friend colour 4 is applied first, so a lastTargets match (colour 6) overrides
				// it. Neither applies to the player or in value mode.
				if(mode >= 0 && !WorldScene.showValues && this != WorldScene.player)
				{
					if(Player.friends.size() > 0)
					{
						for(int index = 0; index < Player.friends.size(); ++index)
						{
							final ChatEntry entry = (ChatEntry)Player.friends.get(index);
							if(entry.name.compareTo(this.name) == 0)
							{
								color = 4;
								break;
							}
						}
					}
					if(Player.lastTargets.length > 0)
					{
						for(int index = 0; index < Player.lastTargets.length; ++index)
						{
							if(this.typeId == Player.lastTargets[index])
							{
								color = 6;
								break;
							}
						}
					}
				}
				// Value mode takes its colour from colorTone, overriding any friend or target
				// colour.
				if(WorldScene.showValues && this.teamId == 0 && mode >= 0)
				{
					color = this.colorTone;
				}
				if(mode == 1)
				{
					PanelRenderer.drawStyledText(g, text, this.posX + shiftX, tagY, 2, color, 7);
				}
				else if(GameCanvas.simpleMode)
				{
					PanelRenderer.getFont(color).drawString(g, text, this.posX + shiftX, tagY, 2);
				}
				else
				{
					PanelRenderer.drawColoredText(g, text, this.posX + shiftX, tagY, 2, color);
				}
			}
		}
		// The icon row is drawn for any mode of 0 or more, whether or not the tag text was drawn.
		if(mode >= 0)
		{
			this.drawIcons(g);
		}
	}
	
	public final void drawLevel(final Graphics2 g, final byte color)
	{
		PanelRenderer.drawColoredText(g, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(" ").append(this.level).toString(), this.posX, this.posY - this.jumpHeight - this.hitHeight - 28, 2, color);
	}
	
	public final void drawMarker(final Graphics2 g, final int x)
	{
		PanelRenderer.markerSprites.drawFrame(this.marker, x, this.posY - this.hitHeight - 31, 0, 3, g);
	}
	
	public final void drawStatusIcon(final Graphics2 g, final int x)
	{
		PanelRenderer.statusSprites.drawFrame(this.statusIcon, x, this.posY - this.hitHeight - 30, 0, 3, g);
	}
	
	/**
	 * Centres the row of icons: each visible badge, buff or safe icon moves the start 8 px left,
	 * and each drawn icon then advances 16 px. With a badge and a buff the start is posX - 8, so
	 * they sit at posX - 8 and posX + 8.
	 */
	public final void drawIcons(final Graphics2 g)
	{
		int offsetX = 8;
		int iconY = this.posY - this.hitHeight - this.jumpHeight - 25;
		if(this.badgeIcon >= 0 && this.badgeIcon <= 2)
		{
			offsetX -= 8;
		}
		if(this.buffIcon >= 0)
		{
			offsetX -= 8;
		}
		if(this.safeSeconds > 0)
		{
			offsetX -= 8;
		}
		// Without the name-tag icons, the weapon icon joins this row, which moves 10 px further
		// left and 10 px lower.
		if(!WorldScene.showIcons && this.weapon != null)
		{
			offsetX -= 10;
			iconY += 10;
		}
		if(!WorldScene.showIcons && this.weapon != null)
		{
			this.drawWeaponIcon(g, this.posX + offsetX, iconY);
			offsetX += 16;
		}
		if(this.badgeIcon >= 0 && this.badgeIcon <= 2)
		{
			PanelRenderer.badgeSprites.drawFrame(this.badgeIcon, this.posX + offsetX, iconY, 0, 3, g);
			offsetX += 16;
		}
		if(this.buffIcon >= 0)
		{
			// Each buff owns three consecutive frames: buffIcon * 3 plus a phase that advances
			// every 4 game frames.
			PanelRenderer.buffSprites.drawFrame(this.buffIcon * 3 + GameCanvas.frameCounter / 4 % 3, this.posX + offsetX, iconY + 1, 0, 3, g);
			offsetX += 16;
		}
		// The first call only loads the safe icon, so it first appears on the following draw.
		if(this.safeSeconds > 0)
		{
			if(PanelRenderer.safeIcon == null)
			{
				PanelRenderer.safeIcon = SpriteImage.loadScaled("/interface/safe.png");
			}
			else
			{
				g.drawImage(PanelRenderer.safeIcon, this.posX + offsetX, iconY, 3);
			}
		}
	}
	
	/**
	 * Draws nothing if Potion has no icon for the weapon's linkedId. Weapon type 0 gets glow
	 * colour 10, type 1 gets 2, and other types get no glow.
	 */
	private void drawWeaponIcon(final Graphics2 g, final int x, final int y)
	{
		final EntityHandle handle = Potion.getIcon(this.weapon.linkedId);
		if(handle == null || handle.target == null)
		{
			return;
		}
		int glowColor = -1;
		if(this.weapon.type == 0)
		{
			glowColor = 10;
		}
		else if(this.weapon.type == 1)
		{
			glowColor = 2;
		}
		if(glowColor != -1)
		{
			Card.effectPoolC.drawAt(x - 1, y, glowColor, 15, g, 0, true);
		}
		g.drawImage(handle.target, x, y + 1, 3);
	}
	
	/**
	 * Element 0 animates frames 0 to 3 and element 1 frames 4 to 6, each for part of a 60-frame
	 * cycle and then resting on its first frame. Element 2 uses frame 7, 3 to 9 use frame 8, and
	 * anything else uses frame 9.
	 */
	private void drawElementIcon(final Graphics2 g, final int x, final int y)
	{
		if(this.elementType == 0)
		{
			// frameCounter / 6 % 10 runs 0 to 9; values above 3 map back to 0, so the animation
			// plays for 24 of every 60 frames.
			int frame = GameCanvas.frameCounter / 6 % 10;
			if(frame > 3)
			{
				frame = 0;
			}
			PanelRenderer.elementSprites.drawFrame(frame, x, y, 0, 3, g);
		}
		else if(this.elementType == 1)
		{
			int frame = GameCanvas.frameCounter / 6 % 10;
			if(frame > 2)
			{
				frame = 0;
			}
			PanelRenderer.elementSprites.drawFrame(frame + 4, x, y, 0, 3, g);
		}
		else if(this.elementType == 2)
		{
			PanelRenderer.elementSprites.drawFrame(7, x, y, 0, 3, g);
		}
		else if(this.elementType < 10)
		{
			PanelRenderer.elementSprites.drawFrame(8, x, y, 0, 3, g);
		}
		else
		{
			PanelRenderer.elementSprites.drawFrame(9, x, y, 0, 3, g);
		}
	}
	
	/**
	 * Animated idle uses the global frameCounter instead of frameTick, so every preview stays in
	 * step; otherwise it uses the first idle frame.
	 */
	public final void drawIdlePose(final Graphics2 g, final int x, final int y, final int dir, final boolean animate)
	{
		int frame = this.idleFrames[0];
		if(animate)
		{
			frame = this.idleFrames[GameCanvas.frameCounter % this.idleFrames.length];
		}
		this.updateBlink();
		this.drawSpriteFrame(g, x, y, frame, dir, animate);
	}
	
	public final void drawSideFrame(final Graphics2 g, final int x, final int y, final int dir, final int frame)
	{
		this.updateBlink();
		this.drawSpriteFrame(g, x, y, frame, dir, true);
	}
	
	/**
	 * Per-tick update. Position moves by velocity before speech, effects and the vehicle update,
	 * so they all use the new position.
	 */
	public void tick()
	{
		// While busyFlag is set, onLongIdle fires every 250 ticks.
		if(this.busyFlag != 0)
		{
			++this.ageTicks;
			if(this.ageTicks >= 250)
			{
				this.onLongIdle();
				this.ageTicks = 0;
			}
		}
		// Stops at -1 so returnHome sees the value 0 on exactly one tick.
		if(this.idleTimer >= 0)
		{
			--this.idleTimer;
		}
		this.posX += this.velX;
		this.posY += this.velY;
		this.updateSpeech(this.hoverHeight);
		// A nonzero blinkState hides the move: the actor jumps to its target with one tick left
		// and reappears when the count reaches 0.
		if(this.blinkState > 0)
		{
			--this.blinkState;
			if(this.blinkState == 1)
			{
				this.posX = this.targetX;
				this.posY = this.targetY;
			}
			if(this.blinkState == 0)
			{
				this.hidden = false;
			}
		}
		this.updateHitEffects();
		this.updateBlink();
		this.updateAttacks();
		// The vehicle is updated only when it belongs to this actor and vehicle rules apply
		// (isAllyMode).
		if(this.isAllyMode() && this.vehicle != null && this.vehicle.typeId == this.typeId)
		{
			this.vehicle.tickVehicle();
			this.updateBob();
			// loopCount keeps the last facing during an action or a knock-out, so the vehicle does
			// not turn with the animation.
			if(this.actionState != 2 && this.actionState != 4)
			{
				this.loopCount = this.facingDir;
			}
			if(this.actionState != 2)
			{
				this.vehicle.follow(this.posX, this.posY, this.bobOffset / 10, (byte)this.loopCount);
			}
			// In busy mode, reaching map tile 0 sets both speeds to 7 and clears busyFlag.
			if(this.busyFlag != 0)
			{
				final int tile = GameCanvas.map.tileAt(this.posX, this.posY);
				if(tile == 0)
				{
					this.setSpeed(7, 7);
					this.busyFlag = 0;
				}
			}
		}
		// let the displayed HP catch up with the real value
		final Actor self = this;
		// Example: hpShown 1000 and hp 400 give step max(20, 600 / 10) = 60. From the 11th tick
		// on, 60 is removed per tick; any overshoot below hp is corrected on the next tick by the
		// else branch.
		if(self.hpShown > self.hp)
		{
			++self.hpDrainDelay;
			if(self.hpDrainStep <= 0)
			{
				self.hpDrainStep = 20;
			}
			if(self.hpDrainStep < (self.hpShown - self.hp) / 10)
			{
				self.hpDrainStep = (self.hpShown - self.hp) / 10;
			}
			if(self.hpDrainDelay > 10)
			{
				self.hpShown -= self.hpDrainStep;
			}
		}
		else
		{
			self.hpShown = self.hp;
			self.hpDrainStep = 0;
			self.hpDrainDelay = 0;
		}
		this.updateFlight();
		if(this.actionState == 1)
		{
			++this.idleTicks;
			if(this.idleTicks >= 20)
			{
				this.idleTicks = 0;
				if(this != WorldScene.player)
				{
					MathUtil.nextInt(5);
				}
			}
		}
		// Checked only on every 10th frame, so the icon can stay up to 9 frames after protection
		// ends.
		if(GameCanvas.frameCounter % 10 == 0)
		{
			this.updateSafeTimer();
		}
	}
	
	/**
	 * Integer seconds are compared: safeSeconds 5 ends once 6000 ms have passed since lastHitTime.
	 */
	public void updateSafeTimer()
	{
		if(this.safeSeconds > 0 && (GameCanvas.lastTime - this.lastHitTime) / 1000L > this.safeSeconds)
		{
			this.safeSeconds = 0;
		}
	}

	
	/**
	 * An alternative to tick plus updateAnimation that moves the actor, animates it and sometimes
	 * starts a random animation or stroll. It sets fallen once the actor leaves the screen in its
	 * facing direction.
	 */
	public final void updateAmbient()
	{
		this.posX += this.velX;
		this.posY += this.velY;
		this.stepTowardTarget();
		final Actor self = this;
		++this.frameTick;
		switch(self.actionState)
		{
		case 0:
			self.updateIdleFrame();
			break;
		case 1:
		{
			// With a vehicle under vehicle rules the idle cycle plays while moving. The walk ends
			// once velocity is zero and no path remains.
			int[] frames = self.walkFrames;
			if(self.isAllyMode() && self.vehicle != null)
			{
				frames = self.idleFrames;
			}
			if(self.frameTick > frames.length - 1)
			{
				self.frameTick = 0;
			}
			if(self.velX == 0 && self.velY == 0 && self.pathPoints == null)
			{
				self.actionState = 0;
				self.frameTick = 0;
			}
			self.frameIndex = frames[self.frameTick];
			break;
		}
		case 2:
			self.updateAnimator();
			break;
		default:
			break;
		}
		this.updateFacing();
		if(this.velX == 0 && this.velY == 0 && this.actionState == 1)
		{
			this.actionState = 0;
			this.frameTick = 0;
		}
		// An idle actor with a vehicle strolls when MathUtil.nextInt(20) yields 0, 40 to 120 px in
		// the direction set by facing, with y clamped between screenHeight - 170 and screenHeight
		// - 100.
		if(this.vehicle != null)
		{
			if(this.actionState == 0 && MathUtil.nextInt(20) == 0)
			{
				final int step = MathUtil.randomRange(40, 120);
				this.targetX = this.posX + ((this.facing < 0) ? step : (-step));
				this.targetY = this.posY + MathUtil.randomBetween(24, 48);
				if(this.targetY < GameConfig.screenHeight - 170)
				{
					this.targetY = GameConfig.screenHeight - 170;
				}
				if(this.targetY > GameConfig.screenHeight - 100)
				{
					this.targetY = GameConfig.screenHeight - 100;
				}
				this.actionState = 1;
			}
		}
		else if(this.actionState == 0 && MathUtil.nextInt(40) == 0)
		{
			// Without a vehicle, the draw of nextInt(40) == 0 is split in half: either an Animator
			// built from spawnKind plays in state 2, or the actor strolls with y clamped to the
			// bottom 70 px.
			if(MathUtil.nextInt(2) == 0)
			{
				final AttackInfo info = new AttackInfo((short)0, this.spawnKind);
				this.animator = new Animator(info, this, null, true);
				this.halt();
				this.actionState = 2;
			}
			else
			{
				final int step = MathUtil.randomRange(40, 120);
				this.targetX = this.posX + ((this.facing < 0) ? step : (-step));
				this.targetY = this.posY + MathUtil.randomBetween(24, 48);
				if(this.targetY < GameConfig.screenHeight - 70)
				{
					this.targetY = GameConfig.screenHeight - 70;
				}
				if(this.targetY > GameConfig.screenHeight)
				{
					this.targetY = GameConfig.screenHeight;
				}
				this.actionState = 1;
			}
		}
		// Once the actor has left by more than 30 px in the direction it walks, fallen is set and
		// lookups such as findByTypeAndTeam skip it.
		if(this.facing < 0 && this.posX > GameConfig.screenWidth + 30)
		{
			this.fallen = true;
			return;
		}
		if(this.facing > 0 & this.posX < -30)
		{
			this.fallen = true;
		}
	}
	
	/**
	 * Knock-out flight runs for 20 ticks, with speed growing 2 per tick in its own direction. From
	 * 12 the speeds are 14 to 52, for 660 px in x, while flyDriftY -12 moves 240 px in y.
	 */
	public final void updateFlight()
	{
		if(this.actionState == 4)
		{
			if(this.flyDone)
			{
				return;
			}
			if(this.flyVelX > 0)
			{
				this.flyVelX += 2;
			}
			else
			{
				this.flyVelX -= 2;
			}
			this.flyStartX += this.flyVelX;
			this.flyStartY += this.flyDriftY;
			this.spinAngle += 10;
			this.flyTimer += 1L;
			if(this.flyTimer >= 20L)
			{
				this.flyDone = true;
				this.flyTimer = 0L;
			}
		}
	}
	
	/**
	 * Bobs between about -54 and 4 in steps of 4. Besides the edge bounces, the direction flips at
	 * random when nextInt(40) yields 0. Bouncing at the bottom and walking spawn splashes through
	 * the vehicle.
	 */
	public void updateBob()
	{
		if(MathUtil.nextInt(40) == 0)
		{
			if(MathUtil.nextInt(2) == 0)
			{
				this.bobSpeed = 4;
			}
			else
			{
				this.bobSpeed = -4;
			}
		}
		if(this.bobOffset > 0 && this.bobSpeed > 0)
		{
			this.bobSpeed = -4;
		}
		else if(this.bobOffset < -50 && this.bobSpeed < 0)
		{
			this.bobSpeed = 4;
			if(this.actionState == 1)
			{
				this.vehicle.spawnSplash(this.posX, this.posY, 0, (byte)((this.facingDir == 0) ? 2 : 0), 0);
			}
			else
			{
				this.vehicle.spawnSplash(this.posX, this.posY, 1, (byte)0, 0);
			}
		}
		// drawSelf divides this by 10, so the body moves by at most about 5 px.
		this.bobOffset += this.bobSpeed;
		if(this.actionState == 1)
		{
			if(GameCanvas.frameCounter % 8 == 0)
			{
				this.vehicle.spawnSplash(this.posX, this.posY, -1, (byte)this.facingDir, 0);
			}
			if(MathUtil.nextInt(8) == 0)
			{
				this.vehicle.spawnSplash(this.posX, this.posY, 0, (byte)((this.facingDir == 0) ? 2 : 0), 0);
			}
			if(GameCanvas.frameCounter % 6 == 0)
			{
				this.vehicle.spawnSplash(this.posX, this.posY, 2, (byte)this.facingDir, 0);
			}
		}
		else if(MathUtil.nextInt(20) == 0)
		{
			this.vehicle.spawnSplash(this.posX, this.posY, 1, (byte)0, 0);
		}
		if(this.velY != 0)
		{
			this.vehicle.onVerticalMove();
		}
	}
	
	/**
	 * Stepping back one index after a removal keeps the next attack from being skipped.
	 */
	public final void updateAttacks()
	{
		for(int index = 0; index < this.attacks.size(); ++index)
		{
			final Attack attack = (Attack)this.attacks.get(index);
			final Effect effect = attack;
			attack.update();
			if(effect.finished)
			{
				this.attacks.remove(effect);
				--index;
			}
		}
	}
	
	/**
	 * Expired stages are removed. A costume stage also puts the saved equipment back and shows
	 * effect 166 through showEffect.
	 */
	public final void updateHitEffects()
	{
		for(int index = 0; index < this.hitEffects.size(); ++index)
		{
			final Stage stage = (Stage)this.hitEffects.get(index);
			stage.update();
			if(stage.expired)
			{
				if(stage.costume)
				{
					this.restoreSlots();
					this.showEffect((byte)3, (short)166, (short)0);
				}
				this.hitEffects.remove(stage);
				--index;
			}
		}
	}
	
	/**
	 * The height argument lets tick pass hoverHeight. The bubble is dropped once it expires, or at
	 * once when a team 1 actor is knocked out.
	 */
	public final void updateSpeech(final int height)
	{
		if(this.speech != null)
		{
			this.say(this.speech, true);
			this.speech = null;
		}
		if(this.speechBubble != null)
		{
			this.speechBubble.setPosition(this.posX, this.posY - this.hitHeight - height);
			if(this.speechBubble.isExpired() || (this.teamId == 1 && this.actionState == 4))
			{
				this.speechBubble = null;
			}
		}
	}
	
	/**
	 * Example: height 10 with speed 0 goes 8, then 4, then -2, which is mirrored to 2 with speed
	 * reset, and finally snaps to 0 because it is below 3.
	 */
	public final void updateJump()
	{
		if(this.jumpHeight > 0)
		{
			this.recoilVel -= 2;
			this.jumpHeight += this.recoilVel;
		}
		if(this.jumpHeight < 0)
		{
			this.jumpHeight = -this.jumpHeight;
			this.recoilVel = 0;
		}
		if(this.jumpHeight < 3)
		{
			this.jumpHeight = 0;
		}
	}
	
	/**
	 * Slides the actor by recoil and halves it each call, so 9 gives moves of 9, 4, 2 and 1. When
	 * it reaches 0 the targets are reset to the new position, so movement code does not pull the
	 * actor back.
	 */
	public final void applyRecoil()
	{
		if(this.isInactive())
		{
			return;
		}
		if(this.recoil == 0)
		{
			return;
		}
		// A step that would reach or pass either map edge is refused, and recoil stays as it is,
		// so each later call retries the same step.
		if(this.posX + this.recoil <= 0 || this.posX + this.recoil >= GameCanvas.map.width)
		{
			return;
		}
		this.posX += this.recoil;
		this.recoil /= 2;
		if(this.recoil == 0)
		{
			this.targetX = this.posX;
			this.targetY = this.posY;
		}
	}
	
	/**
	 * A side of ±1 stops the actor and swaps its axis order so it can go around the obstacle.
	 * Other sides, or a saturated counter, count turnCount down.
	 */
	public final void handleBlocked(final int side)
	{
		if(this.busyFlag != 0)
		{
			return;
		}
		if((side == 1 || side == -1) && this.turnCount < 12)
		{
			this.velX = 0;
			this.velY = 0;
			this.flipped = !this.flipped;
			++this.turnCount;
			// From 25 it takes 14 decrements to fall below 12, so repeated blocks pause the
			// swapping for a while.
			if(this.turnCount >= 10)
			{
				this.turnCount = 25;
			}
		}
		else if(this.turnCount > 0)
		{
			--this.turnCount;
		}
	}
	
	/**
	 * The vertical margin is uneven: marginY 40 allows 20 px above the screen and 60 below.
	 */
	public static boolean isInView(final int x, final int y, final int marginX, final int marginY)
	{
		if(x < Screen.instance.x - marginX || x > Screen.instance.x + GameConfig.screenWidth + marginX || y < Screen.instance.y - marginY / 2 || y > Screen.instance.y + GameConfig.screenHeight + marginY * 3 / 2)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the actor's own viewRangeX sideways, its hitHeight above, and 1.5 × hitHeight below.
	 */
	public static boolean isInViewOf(final Actor actor)
	{
		if(actor.posX < Screen.instance.x - actor.viewRangeX || actor.posX > Screen.instance.x + GameConfig.screenWidth + actor.viewRangeX || actor.posY < Screen.instance.y - actor.hitHeight || actor.posY > Screen.instance.y + GameConfig.screenHeight + actor.hitHeight * 3 / 2)
		{
			return false;
		}
		return true;
	}
	
	public static int distanceBetween(final int x1, final int y1, final int x2, final int y2)
	{
		return distance(x1 - x2, y1 - y2);
	}
	
	/**
	 * Integer length of (dx, dy) through MathUtil.sqrt. For (3, 4) it passes 25. dx * dx overflows
	 * int once |dx| exceeds 46340.
	 */
	public static int distance(final int dx, final int dy)
	{
		return MathUtil.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Scans from the newest unit back. Team 10 is matched on altTypeId instead of typeId, and the
	 * first match ends the search, returning null if that match has fallen.
	 */
	public static Actor findByTypeAndTeam(final int id, final byte team)
	{
		for(int index = WorldScene.units.size() - 1; index >= 0; --index)
		{
			if(index != WorldScene.units.size())
			{
				final Actor actor = (Actor)WorldScene.units.get(index);
				if(actor != null && actor.teamId == team)
				{
					short actorId = actor.typeId;
					if(team == 10)
					{
						actorId = actor.altTypeId;
					}
					if(actorId == id)
					{
						if(actor.fallen)
						{
							return null;
						}
						return actor;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reuses the existing bubble. Text that ServerPacketSender parses as an equipment index is
	 * shown as that item's icon instead of as text.
	 */
	public final void say(final String text, final boolean unused)
	{
		if(this.speechBubble == null)
		{
			this.speechBubble = new Tooltip();
		}
		final short iconIndex;
		if((iconIndex = ServerPacketSender.parseEquipmentIndex(text)) == -1)
		{
			this.speechBubble.setText(text, true);
		}
		else
		{
			this.speechBubble.setIcon(iconIndex);
		}
		this.speechBubble.setPosition(this.posX, this.posY - this.hitHeight - 30);
	}
	
	/**
	 * Unlike stepTowardTarget, always moves horizontally first and starts only when a gap exceeds
	 * maxSpeedX. Within maxSpeedX on both axes it stops without snapping.
	 */
	public final void moveTowardTarget()
	{
		if(MathUtil.abs(this.posX - this.targetX) > this.maxSpeedX)
		{
			this.velY = 0;
			this.actionState = 1;
			if(MathUtil.abs(this.posX - this.targetX) > this.maxSpeedX)
			{
				if(this.posX > this.targetX)
				{
					this.velX = -this.maxSpeedX;
					this.moveDir = 0;
				}
				else
				{
					this.velX = this.maxSpeedX;
					this.moveDir = 2;
				}
			}
			else
			{
				this.velX = this.targetX - this.posX;
			}
		}
		else if(MathUtil.abs(this.posY - this.targetY) > this.maxSpeedX)
		{
			this.velX = 0;
			this.actionState = 1;
			if(MathUtil.abs(this.posY - this.targetY) > this.maxSpeedX)
			{
				if(this.posY > this.targetY)
				{
					if(this.isAllyMode())
					{
						this.velY = -this.maxSpeedY;
					}
					else
					{
						this.velY = -this.maxSpeedX;
					}
					this.moveDir = 1;
				}
				else
				{
					// Going down, normal maps use maxSpeedX; maps in mode 4, busy actors and the
					// arena screen use maxSpeedY.
					if(TileMap.mode != 4 && this.busyFlag == 0 && GameCanvas.currentScreen != GameCanvas.arenaScreen)
					{
						this.velY = this.maxSpeedX;
					}
					else
					{
						this.velY = this.maxSpeedY;
					}
					this.moveDir = 3;
				}
			}
			else
			{
				this.velY = this.targetY - this.posY;
			}
		}
		else
		{
			this.velX = 0;
			this.velY = 0;
		}
	}
	
	/**
	 * Fallen actors, and team 0 actors without canRaid, count as inactive; applyRecoil then does
	 * nothing.
	 */
	public final boolean isInactive()
	{
		if(this.fallen || (this.teamId == 0 && !this.canRaid))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 30 px bar centred on posX, 4 px above the head; level 100 and above switch to bar style 106.
	 */
	public final void drawHealthBar(final Graphics2 g)
	{
		if(this.hidden)
		{
			return;
		}
		final int barY = this.posY - this.jumpHeight - this.hitHeight - 4;
		final int barX = this.posX - 15;
		int style = 102;
		if(this.level >= 100)
		{
			style = 106;
		}
		HpBar.drawBar(g, (byte)style, this.hp, this.maxHp, barX, barY, 0, 3, 30, -1, false, 0, false);
	}
	
	/**
	 * Makes the current spot both target and home and stops all motion.
	 */
	public final void resetTargets()
	{
		this.targetX = this.posX;
		this.targetY = this.posY;
		this.homeX = this.posX;
		this.homeY = this.posY;
		this.velX = 0;
		this.velY = 0;
	}
	
	/**
	 * Stops the actor and enters state 4 every time, but the flight starts only on the first call
	 * while alive. The actor flies away from the attacker: an attacker at or to its right sends it
	 * left, and a null attacker sends it right.
	 */
	public void knockOut(final Actor attacker)
	{
		this.stopMoving();
		if(this.hidden)
		{
			this.hidden = false;
		}
		if(this.actionState != 4)
		{
			this.actionState = 4;
		}
		if(!this.dead)
		{
			this.dead = true;
			this.flyDone = false;
			this.flyTimer = 0L;
			this.flyStartX = this.posX;
			this.flyStartY = this.posY;
			this.flyDriftY = -12;
			this.spinAngle = 0;
			if(attacker != null && attacker.posX >= this.posX)
			{
				this.flyVelX = -12;
				WorldScene.spawnBullet((short)82, 0, this.posX - 10, this.posY, (byte)0, this);
			}
			else
			{
				this.flyVelX = 12;
				WorldScene.spawnBullet((short)82, 0, this.posX + 10, this.posY, (byte)2, this);
			}
		}
	}
	
	/**
	 * Unlike halt, also restarts the animation and returns to idle, except during an action,
	 * finish or knock-out.
	 */
	public void stopMoving()
	{
		this.frameTick = 0;
		this.velY = 0;
		this.velX = 0;
		this.targetX = this.posX;
		this.targetY = this.posY;
		if(this.actionState != 2 && this.actionState != 4 && this.actionState != 3)
		{
			this.actionState = 0;
		}
	}
	
	/**
	 * Zeroes motion by making the target the current position; actionState and frameTick are
	 * untouched.
	 */
	public final void halt()
	{
		this.velY = 0;
		this.velX = 0;
		this.targetX = this.posX;
		this.targetY = this.posY;
	}
	
	/**
	 * Moves one axis at a time, which gives L-shaped paths. Below maxSpeedX on both axes it stops
	 * where it is, so the actor can rest up to maxSpeedX - 1 px from the target.
	 */
	public final void stepTowardTarget()
	{
		if(this.flipped)
		{
			if(MathUtil.abs(this.posX - this.targetX) >= this.maxSpeedX)
			{
				this.moveHorizontally();
			}
			else if(MathUtil.abs(this.posY - this.targetY) >= this.maxSpeedX)
			{
				this.moveVertically();
			}
			else
			{
				this.velX = 0;
				this.velY = 0;
			}
		}
		else if(MathUtil.abs(this.posY - this.targetY) >= this.maxSpeedX)
		{
			this.moveVertically();
		}
		else if(MathUtil.abs(this.posX - this.targetX) >= this.maxSpeedX)
		{
			this.moveHorizontally();
		}
		else
		{
			this.velX = 0;
			this.velY = 0;
		}
	}
	
	/**
	 * Moves at full maxSpeedX toward targetX; a gap below maxSpeedX is covered in one step.
	 */
	private void moveHorizontally()
	{
		this.velY = 0;
		this.actionState = 1;
		if(MathUtil.abs(this.posX - this.targetX) >= this.maxSpeedX)
		{
			if(this.posX >= this.targetX)
			{
				this.velX = -this.maxSpeedX;
				this.moveDir = 0;
			}
			else
			{
				this.velX = this.maxSpeedX;
				this.moveDir = 2;
			}
		}
		else
		{
			this.velX = this.targetX - this.posX;
		}
	}
	
	/**
	 * Upward and downward speeds use maxSpeedY under vehicle rules and maxSpeedX otherwise.
	 */
	private void moveVertically()
	{
		this.velX = 0;
		this.actionState = 1;
		if(MathUtil.abs(this.posY - this.targetY) >= this.maxSpeedX)
		{
			if(this.posY > this.targetY)
			{
				if(this.isAllyMode())
				{
					this.velY = -this.maxSpeedY;
				}
				else
				{
					this.velY = -this.maxSpeedX;
				}
				this.moveDir = 1;
			}
			else
			{
				if(this.isAllyMode())
				{
					this.velY = this.maxSpeedY;
				}
				else
				{
					this.velY = this.maxSpeedX;
				}
				this.moveDir = 3;
			}
		}
		else
		{
			this.velY = this.targetY - this.posY;
		}
	}
	
	/**
	 * Turns moveDir into a single-axis velocity; any value other than 0 to 3 leaves the velocity
	 * as it is.
	 */
	public final void applyVelocity(final int speed)
	{
		switch(this.moveDir)
		{
		case 0:
			this.velY = 0;
			this.velX = -speed;
			break;
		case 1:
			this.velY = -speed;
			this.velX = 0;
			break;
		case 2:
			this.velY = 0;
			this.velX = speed;
			break;
		case 3:
			this.velY = speed;
			this.velX = 0;
			break;
		default:
			break;
		}
	}
	
	public void receiveAttack(final AttackInfo info, final ObjectList targets)
	{
	}
	
	public void performAttack(final AttackInfo info, final ObjectList targets)
	{
	}
	
	/**
	 * Clears effects and attacks before putting the saved slots back, so no costume effect can
	 * reapply them. An idleTimer of -1 keeps returnHome from redirecting on the next tick.
	 */
	public void revive()
	{
		this.dead = false;
		this.effects.clear();
		this.hitEffects.clear();
		this.attacks.clear();
		this.restoreSlots();
		this.actionState = 0;
		this.idleTimer = -1;
		this.mp = this.maxMp;
		this.hp = this.maxHp;
		WorldScene.spawnTimedBullet((short)83, 0, 0, 0, this.typeId, this.teamId, (byte)this.moveDir, this);
		if(this == WorldScene.player)
		{
			// The position is sent as shorts, so only the low 16 bits of each coordinate are kept.
			ServerPacketSender.getInstance().sendShortPair((short)this.posX, (short)this.posY);
		}
	}
	
	/**
	 * Draws the target box at the right edge: name line, level or rank, then an HP bar, a queue
	 * progress bar (kind 99) or TileMap label lines (kinds 0 and 2).
	 */
	public void drawInfoPanel(final Graphics2 g, final int x, int y)
	{
		int indent = 0;
		int barMode = 3;
		PanelRenderer.drawPanelBox(g, GameConfig.screenWidth - this.boxWidth - 4, y - 1, this.boxWidth, 36);
		int barStyle = 102;
		// In compact mode, non-team-2 actors show "name (level)" and keep the default bar
		// settings.
		if(GameCanvas.compactInfo && this.teamId != 2)
		{
			PanelRenderer.drawText(g, new StringBuffer(String.valueOf(this.name)).append(" (").append(this.level).append(")").toString(), x + 48, y, 1);
			y += 13;
		}
		else
		{
			String text = this.name;
			if(this.getKind() == 99)
			{
				text = new StringBuffer(String.valueOf(Strings.queuePrefix)).append(" ").append(TileMap.nextPhase()).toString();
			}
			if(this.teamId != 2)
			{
				int nameColor = 0;
				final int levelGap;
				// Colour by how far a team 1 actor is above the player: 1 to 2 levels give 5, 3 to
				// 4 give 3, 5 or more give 6. This needs WorldScene.player to be non-null.
				if(this.teamId == 1 && (levelGap = this.level - WorldScene.player.level) > 0)
				{
					if(levelGap <= 2)
					{
						nameColor = 5;
					}
					else if(levelGap <= 4)
					{
						nameColor = 3;
					}
					else
					{
						nameColor = 6;
					}
				}
				barMode = 2;
				PanelRenderer.drawColoredText(g, text, GameConfig.screenWidth - this.boxWidth / 2 - 3, y + 1, 2, (byte)nameColor);
				y += GameCanvas.lineHeight;
				// At level 100 and above, rank is shown next to the level icon instead of the
				// level number, and the bar style becomes 106.
				if(this.level >= 100)
				{
					g.drawRegion(HpBar.levelIcon, 0, 22, 10, 11, 0, x - 14, y + 5, 3);
					PanelRenderer.drawColoredText(g, new StringBuffer().append(this.rank).toString(), x - 1, y - 3, 2, (byte)1);
					barStyle = 106;
				}
				else
				{
					PanelRenderer.drawText(g, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(this.level).toString(), x - 6, y - 3, 2);
				}
			}
			else
			{
				indent = 14;
				PanelRenderer.drawText(g, text, GameConfig.screenWidth - this.boxWidth / 2 - 3, y + 1, 2);
				y += GameCanvas.lineHeight;
			}
		}
		// Kind 99 shows TileMap queue progress instead of HP and then stops.
		if(this.getKind() == 99)
		{
			g.setColor(-3426402);
			g.fillRect(x + 8 - indent - 2, y - 1, 46, 8);
			HpBar.drawBar(g, (byte)102, TileMap.progress, TileMap.progressMax, x + 8 - indent - 1, y, 10, 6, 44, barMode, false, this.hpShown, false);
			return;
		}
		// Other kinds draw hp against maxHp with hpShown as the trailing value; simple mode forces
		// style 104.
		if(this.getKind() != 0 && this.getKind() != 2)
		{
			g.setColor(-3426402);
			g.fillRect(x + 9 - indent - 2, y - 2, 46, 8);
			HpBar.drawBar(g, (GameCanvas.simpleMode) ? ((byte)104) : ((byte)barStyle), this.hp, this.maxHp, x + 9 - indent - 1, y - 1, 10, 6, 44, barMode, false, this.hpShown, false);
		}
		else if(TileMap.labels != null)
		{
			int lineShift = 0;
			// Two or more label lines are drawn 3 px higher with tighter spacing.
			if(TileMap.labels.length >= 2)
			{
				lineShift = 3;
			}
			for(int index = 0; index < TileMap.labels.length; ++index)
			{
				PanelRenderer.drawSmallText(g, TileMap.labels[index], x + 17, y - lineShift + (GameCanvas.lineHeight - lineShift) * index, 2, (byte)0);
			}
		}
	}
	
	public final void drawBody(final Graphics2 g, final int x, final int y)
	{
		this.drawSpriteFrame(g, x, y, this.frameIndex, this.facingDir, true);
	}
	
	/**
	 * Each slot takes its offset row for the frame. Example: frame 0, body slot, row {0,-5,-42}
	 * places part frame 0 at x - 5 + offsetX, y - 42 + offsetY. The caller's frame must be below
	 * 63 and each part must have that many frames.
	 */
	public final void drawSpriteFrame(final Graphics2 g, final int x, final int y, final int frame, final int dir, final boolean withEyes)
	{
		final int mirror;
		if((mirror = ((dir == 2) ? 2 : 0)) == 0)
		{
			for(int index = 0; index < this.slotOrderA.length; ++index)
			{
				final int slot = this.slotOrderA[index];
				final PartSprite part = this.getSpriteFor(slot);
				int offsetSlot = slot;
				// The accessory has no row of its own and uses the weapon's offsets.
				if(slot == 6)
				{
					offsetSlot = 3;
				}
				if(part != null && part.frames != null)
				{
					ItemTable.drawSprite(g, part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].image, x + Actor.spriteOffsets[frame][offsetSlot][1] + part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].offsetX, y + Actor.spriteOffsets[frame][offsetSlot][2] + part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].offsetY, 0, 0);
					// Eyes are drawn only on the body, only for special skins, only while
					// blinkFrame selects a row (0 or 1), and not in simple mode.
					if(withEyes && !GameCanvas.simpleMode && offsetSlot == 0 && this.isSpecialSkin() && this.blinkFrame < 2)
					{
						g.drawRegion(PanelRenderer.eyeImage, 0, this.blinkFrame * 5, 5, 5, 0, x + Actor.spriteOffsets[frame][offsetSlot][1] + part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].offsetX + 3, y + Actor.spriteOffsets[frame][offsetSlot][2] + part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].offsetY + 6, 0);
					}
				}
			}
			return;
		}
		// Mirrored drawing negates the x offsets and uses transform 2 with anchor 24; the same
		// frame 0 body part lands at x + 5 - offsetX.
		for(int index = 0; index < this.slotOrderB.length; ++index)
		{
			final int slot = this.slotOrderB[index];
			final PartSprite part = this.getSpriteFor(slot);
			int offsetSlot = slot;
			if(slot == 6)
			{
				offsetSlot = 3;
			}
			if(part != null && part.frames != null)
			{
				ItemTable.drawSprite(g, part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].image, x - Actor.spriteOffsets[frame][offsetSlot][1] - part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].offsetX, y + Actor.spriteOffsets[frame][offsetSlot][2] + part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].offsetY, 2, 24);
				if(withEyes && !GameCanvas.simpleMode && offsetSlot == 0 && this.isSpecialSkin() && this.blinkFrame < 2)
				{
					g.drawRegion(PanelRenderer.eyeImage, 0, this.blinkFrame * 5, 5, 5, 2, x - Actor.spriteOffsets[frame][offsetSlot][1] - part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].offsetX - 8, y + Actor.spriteOffsets[frame][offsetSlot][2] + part.frames[Actor.spriteOffsets[frame][offsetSlot][0]].offsetY + 6, 0);
				}
			}
		}
	}
	
	/**
	 * Cape id 460 turns the eye overlay off; body ids 0, 487 to 489 and 573 to 575 turn it on.
	 */
	private boolean isSpecialSkin()
	{
		if(this.capeSlot == 460)
		{
			return false;
		}
		if(this.bodySlot == 0 || this.bodySlot == 487 || this.bodySlot == 488 || this.bodySlot == 489 || this.bodySlot == 573 || this.bodySlot == 574 || this.bodySlot == 575)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Hat, weapon, cape and accessory are hidden by canShowHat, canAttack, hideSlots and
	 * hideAccessory. updateAnimation sets the two booleans back to true after each non-action
	 * frame.
	 */
	private PartSprite getSlotSprite(final int slot)
	{
		PartSprite part = null;
		short partId = -1;
		switch(slot)
		{
		case 0:
			partId = this.bodySlot;
			break;
		case 1:
			if(this.canShowHat)
			{
				partId = this.hatSlot;
			}
			break;
		case 2:
			partId = this.hairSlot;
			break;
		case 3:
			if(this.canAttack)
			{
				partId = this.weaponSlot;
			}
			break;
		case 4:
			if(this.hideSlots == 0)
			{
				partId = this.capeSlot;
			}
			break;
		case 5:
			partId = this.shieldSlot;
			break;
		case 6:
			if(this.hideAccessory == 0)
			{
				partId = this.accessorySlot;
			}
			break;
		default:
			break;
		}
		if(partId >= 0)
		{
			part = PartCatalog.getPart(partId);
		}
		return part;
	}

	// in simple mode other actors are drawn with stock parts for their class
	private PartSprite getSpriteFor(final int slot)
	{
		// The player, full-detail mode and screens other than the game screen all use the real
		// equipment.
		if(this == WorldScene.player || !GameCanvas.simpleMode || GameCanvas.gameScreen == null || GameCanvas.currentScreen != GameCanvas.gameScreen)
		{
			return this.getSlotSprite(slot);
		}
		PartSprite part = null;
		short partId;
		// Team 1 actors with subType 0 use parts 8, 10 and 9 for body, hat and hair; shield, cape
		// and accessory are dropped.
		if(this.teamId == 1)
		{
			if(this.subType != 0)
			{
				return this.getSlotSprite(slot);
			}
			if(slot == 0)
			{
				partId = 8;
			}
			else if(slot == 1)
			{
				partId = 10;
			}
			else if(slot == 2)
			{
				partId = 9;
			}
			else if(slot == 3)
			{
				partId = this.weaponSlot;
			}
			else
			{
				partId = -1;
			}
		}
		else if(slot == 0)
		{
			// All other actors share body part 0. Hat, hair and shield come from a per-class trio,
			// and cape and accessory are dropped.
			partId = 0;
		}
		else
		{
			switch(this.classId)
			{
			case 1:
				if(slot == 1)
				{
					partId = 4;
				}
				else if(slot == 2)
				{
					partId = 3;
				}
				else if(slot == 5)
				{
					partId = 1;
				}
				else if(slot == 3)
				{
					partId = this.weaponSlot;
				}
				else
				{
					partId = -1;
				}
				break;
			case 2:
				if(slot == 1)
				{
					partId = 27;
				}
				else if(slot == 2)
				{
					partId = 26;
				}
				else if(slot == 5)
				{
					partId = 24;
				}
				else if(slot == 3)
				{
					partId = this.weaponSlot;
				}
				else
				{
					partId = -1;
				}
				break;
			case 3:
				if(slot == 1)
				{
					partId = 31;
				}
				else if(slot == 2)
				{
					partId = 30;
				}
				else if(slot == 5)
				{
					partId = 28;
				}
				else if(slot == 3)
				{
					partId = this.weaponSlot;
				}
				else
				{
					partId = -1;
				}
				break;
			case 4:
				if(slot == 1)
				{
					partId = 35;
				}
				else if(slot == 2)
				{
					partId = 34;
				}
				else if(slot == 5)
				{
					partId = 32;
				}
				else if(slot == 3)
				{
					partId = this.weaponSlot;
				}
				else
				{
					partId = -1;
				}
				break;
			case 5:
				if(slot == 1)
				{
					partId = 39;
				}
				else if(slot == 2)
				{
					partId = 38;
				}
				else if(slot == 5)
				{
					partId = 36;
				}
				else if(slot == 3)
				{
					partId = this.weaponSlot;
				}
				else
				{
					partId = -1;
				}
				break;
			// Unknown classes use the same parts as class 1.
			default:
				if(slot == 1)
				{
					partId = 4;
				}
				else if(slot == 2)
				{
					partId = 3;
				}
				else if(slot == 5)
				{
					partId = 1;
				}
				else if(slot == 3)
				{
					partId = this.weaponSlot;
				}
				else
				{
					partId = -1;
				}
				break;
			}
		}
		if(partId >= 0)
		{
			part = PartCatalog.getPart(partId);
		}
		return part;
	}
	
	/**
	 * Draws one part standing alone, using frame 0's offsets for the given slot. The slot must be
	 * 0 to 6.
	 */
	public static void drawItemSprite(final Graphics2 g, final int partId, final int slot, final int x, final int y, final int unused)
	{
		final int id = partId;
		PartSprite found = null;
		if(id >= 0)
		{
			found = PartCatalog.getPart((short)id);
		}
		final PartSprite part = found;
		if(found != null && part.frames != null)
		{
			final int baseIndex = 0;
			// shiftY is taken from the y column ([2]) of frame 0.
			final int shiftY = Actor.spriteOffsets[0][slot][2];
			ItemTable.drawSprite(g, part.frames[Actor.spriteOffsets[0][slot][0]].image, x + Actor.spriteOffsets[0][slot][1] + part.frames[Actor.spriteOffsets[0][slot][0]].offsetX, y + shiftY + part.frames[Actor.spriteOffsets[0][slot][0]].offsetY, 0, 0);
		}
	}
	
	/**
	 * Previews body, shield and cape only. The cape is left out when hideSlots is set, and y + 38
	 * brings the offsets into the preview frame.
	 */
	public void drawEquipPreview(final Graphics2 g, final int x, final int y, final int transform)
	{
		short capeId = -1;
		if(this.hideSlots == 0)
		{
			capeId = this.capeSlot;
		}
		drawEquipSet(g, this.bodySlot, this.shieldSlot, capeId, x, y + 38, transform);
	}
	
	/**
	 * A transform of 0 draws unmirrored; any other value mirrors the x offsets and uses anchor 24,
	 * as drawSpriteFrame does.
	 */
	public static void drawEquipSet(final Graphics2 g, final short bodyId, final short shieldId, final short capeId, final int x, final int y, final int transform)
	{
		for(int index = 0; index < 3; ++index)
		{
			final int slot = Actor.slotOrderC[index];
			PartSprite part = null;
			if(index == 0 && bodyId >= 0)
			{
				part = PartCatalog.getPart(bodyId);
			}
			else if(index == 1 && shieldId >= 0)
			{
				part = PartCatalog.getPart(shieldId);
			}
			else if(index == 2 && capeId >= 0)
			{
				part = PartCatalog.getPart(capeId);
			}
			if(part != null && part.frames != null)
			{
				if(transform == 0)
				{
					ItemTable.drawSprite(g, part.frames[Actor.spriteOffsets[0][slot][0]].image, x + Actor.spriteOffsets[0][slot][1] + part.frames[Actor.spriteOffsets[0][slot][0]].offsetX, y + Actor.spriteOffsets[0][slot][2] + part.frames[Actor.spriteOffsets[0][slot][0]].offsetY, transform, 0);
				}
				else
				{
					ItemTable.drawSprite(g, part.frames[Actor.spriteOffsets[0][slot][0]].image, x - Actor.spriteOffsets[0][slot][1] - part.frames[Actor.spriteOffsets[0][slot][0]].offsetX, y + Actor.spriteOffsets[0][slot][2] + part.frames[Actor.spriteOffsets[0][slot][0]].offsetY, transform, 24);
				}
			}
		}
	}
	
	public void cleanup()
	{
	}
	
	/**
	 * The hint button carries action 2 (attack). A quests button with action 0 is added only when
	 * some queued entry refers to this actor.
	 */
	public final void showMenu()
	{
		final ObjectList buttons = new ObjectList();
		buttons.add(new Button(this.hint, 2, this));
		if(this.findRelatedEntries().size() > 0)
		{
			buttons.add(new Button(Strings.questsLabel, 0, this));
		}
		GameCanvas.menu.showActor(buttons, this.label, this.typeId, this.teamId, false, 0, false);
	}
	
	/**
	 * Stores the current target as lastTarget before the menu opens. Invite appears only when the
	 * player has a weapon and this actor has none, and request only in the reverse case.
	 */
	public final void showPlayerMenu()
	{
		WorldScene.lastTarget = WorldScene.target;
		final ObjectList buttons = new ObjectList();
		buttons.add(GameCanvas.gameScreen.tradeButton);
		buttons.add(GameCanvas.gameScreen.partyButton);
		buttons.add(GameCanvas.gameScreen.friendButton);
		buttons.add(GameCanvas.gameScreen.chatButton);
		buttons.add(GameCanvas.gameScreen.infoButton);
		buttons.add(GameCanvas.gameScreen.duelButton);
		if(this.weapon == null && WorldScene.player.weapon != null)
		{
			buttons.add(GameCanvas.gameScreen.inviteButton);
		}
		if(this.weapon != null && WorldScene.player.weapon == null)
		{
			buttons.add(GameCanvas.gameScreen.requestButton);
		}
		GameCanvas.menu.show(buttons, 2, Strings.actionLabel);
	}
	
	/**
	 * Collects queued entries whose cardId or targetId equals this actor's typeId, in queue order.
	 */
	private ObjectList findRelatedEntries()
	{
		final ObjectList related = new ObjectList();
		for(int index = 0; index < Player.queuedActions.size(); ++index)
		{
			final Npc entry = (Npc)Player.queuedActions.get(index);
			if(entry.cardId == this.typeId || entry.targetId == this.typeId)
			{
				related.add(entry);
			}
		}
		return related;
	}
	
	public Button getFloatingText()
	{
		return null;
	}
	
	/**
	 * Only body, hair, hat and shield are saved; weapon, cape and accessory are unaffected.
	 */
	public final void restoreSlots()
	{
		this.bodySlot = this.savedBodySlot;
		this.hairSlot = this.savedHairSlot;
		this.hatSlot = this.savedHatSlot;
		this.shieldSlot = this.savedShieldSlot;
	}
	
	/**
	 * Reads index 0 weapon, 1 cape, 3 hair and 5 hat; the array needs at least 6 entries.
	 */
	public final void applySlots(final short[] slots)
	{
		this.weaponSlot = slots[0];
		this.capeSlot = slots[1];
		// A cape id of 0 counts as no cape.
		if(this.capeSlot == 0)
		{
			this.capeSlot = -1;
		}
		this.hairSlot = slots[3];
		this.hatSlot = slots[5];
		// The new equipment becomes the restore point before applyEffectCostume may overwrite the
		// visible slots.
		this.savedBodySlot = this.bodySlot;
		this.savedHairSlot = this.hairSlot;
		this.savedHatSlot = this.hatSlot;
		this.savedShieldSlot = this.shieldSlot;
		// An active costume stage takes over body, hair and hat and clears the shield.
		this.applyEffectCostume();
		final Actor self = this;
		// Class 4 sets weaponStyle from the weapon id and falls back to 0 for unlisted ids.
		if(this.classId == 4)
		{
			switch(self.weaponSlot)
			{
			case 6:
			case 227:
			case 463:
				self.weaponStyle = 0;
				break;
			case 177:
			case 246:
				self.weaponStyle = 2;
				break;
			case 182:
				self.weaponStyle = 1;
				break;
			case 262:
				self.weaponStyle = 3;
				break;
			case 467:
				self.weaponStyle = 4;
				break;
			default:
				self.weaponStyle = 0;
				break;
			}
		}
		else if(self.classId == 2)
		{
			// Class 2 maps its listed ids but keeps the previous weaponStyle for unlisted ones.
			switch(self.weaponSlot)
			{
			case 183:
				self.weaponStyle = 1;
				break;
			case 5:
			case 260:
			case 225:
			case 244:
			case 461:
				self.weaponStyle = 0;
				break;
			case 465:
				self.weaponStyle = 2;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Uses a different layout from applySlots (0 body, 1 hair, 2 hat, 3 weapon) and does not touch
	 * the restore point.
	 */
	public final void setSlots(final short[] slots)
	{
		this.bodySlot = slots[0];
		this.hairSlot = slots[1];
		this.hatSlot = slots[2];
		this.weaponSlot = slots[3];
	}
	
	/**
	 * Only the first active costume stage applies; others are ignored.
	 */
	public final void applyEffectCostume()
	{
		for(int index = 0; index < this.hitEffects.size(); ++index)
		{
			final Stage stage = (Stage)this.hitEffects.get(index);
			if(stage.costume && !stage.expired)
			{
				this.bodySlot = stage.bodyId;
				this.hairSlot = stage.hairId;
				this.hatSlot = stage.hatId;
				this.shieldSlot = -1;
				return;
			}
		}
	}
	
	/**
	 * Applies only the entries that are zero or more, so negative values keep the current part.
	 * Indexes are 0 weapon, 1 cape, 3 hair, 5 hat, 6 body and 7 shield, so the array needs at
	 * least 8 entries.
	 */
	public final void applyDelta(final short[] slots)
	{
		if(slots[0] >= 0)
		{
			this.weaponSlot = slots[0];
		}
		// A cape entry of -2 clears both the cape and the shield, and the shield entry is then
		// ignored.
		if(slots[1] == -2)
		{
			this.capeSlot = -1;
		}
		else if(slots[1] >= 0)
		{
			this.capeSlot = slots[1];
			if(this.capeSlot == 0)
			{
				this.capeSlot = -1;
			}
		}
		if(slots[3] >= 0)
		{
			this.hairSlot = slots[3];
		}
		if(slots[5] >= 0)
		{
			this.hatSlot = slots[5];
		}
		if(slots[1] == -2)
		{
			this.shieldSlot = -1;
		}
		else if(slots[7] >= 0)
		{
			this.shieldSlot = slots[7];
		}
		if(slots[6] >= 0)
		{
			this.bodySlot = slots[6];
		}
	}
	
	public void onSelected()
	{
	}
	
	public void onCommand(final int command)
	{
	}
	
	public void onState(final byte state)
	{
	}
	
	public final void setSpeed(final int maxSpeedX, final int maxSpeedY)
	{
		this.maxSpeedX = maxSpeedX;
		this.maxSpeedY = maxSpeedY;
	}
	
	/**
	 * Signal 2 snaps an actor within 100 px of either map edge onto that edge; signal 1 hides it;
	 * signal 3 sends it to its map's queue spot.
	 */
	public final void handleSignal(final byte signal)
	{
		if(signal == 2)
		{
			// targetX keeps the old position, so a snap from x 60 to 0 is followed by a walk back
			// to 60.
			if(this.posX < 100)
			{
				this.targetX = this.posX;
				this.posX = 0;
				return;
			}
			if(this.posX > GameCanvas.map.width - 100)
			{
				this.targetX = this.posX;
				this.posX = GameCanvas.map.width;
			}
		}
		else if(signal == 1)
		{
			// Hidden for 6 ticks, which updateAnimation counts down.
			this.hidden = true;
			this.hideTimer = 6;
			if(WorldScene.showAllNames)
			{
				WorldScene.spawnTimedBullet((short)32, 0, this.posX, this.posY, this.typeId, this.teamId, (byte)this.facingDir, null);
			}
		}
		else if(signal == 3)
		{
			// A spot row holds { map id, ?, direction, x, y, spacing sign }. A map with no row
			// leaves the actor where it is.
			int spotX = 0;
			int spotIndex = -1;
			for(int index = 0; index < TileMap.queueSpots.length; ++index)
			{
				if(TileMap.queueSpots[index][0] == GameCanvas.map.id)
				{
					spotX = TileMap.queueSpots[index][3];
					spotIndex = index;
					break;
				}
			}
			if(spotIndex == -1)
			{
				return;
			}
			if(WorldScene.queue.size() > 0)
			{
				// Spacing shrinks as the queue grows: 40 px, then 20 above 6 entries and 5 above
				// 10. With 8 queued and a sign of -1, the spot is the last entry's x - 20.
				int spacing = 40;
				if(WorldScene.queue.size() > 6)
				{
					spacing = 20;
				}
				if(WorldScene.queue.size() > 10)
				{
					spacing = 5;
				}
				if(WorldScene.queue.size() > 0)
				{
					final Actor last = (Vehicle)WorldScene.queue.get(WorldScene.queue.size() - 1);
					if(spotIndex != -1)
					{
						spotX = last.posX + TileMap.queueSpots[spotIndex][5] * spacing;
					}
				}
			}
			this.walkTo((byte)TileMap.queueSpots[spotIndex][2], spotX, TileMap.queueSpots[spotIndex][4]);
		}
	}
	
	/**
	 * Main per-tick animation step. It sets frameIndex from actionState, then updates facing, the
	 * jump, the one-frame part hiding and the hide timer.
	 */
	public final void updateAnimation()
	{
		++this.frameTick;
		if(this.actionState != 0 && this.actionState != 4)
		{
			this.wasMoving = false;
		}
		switch(this.actionState)
		{
		case 0:
			this.updateIdleFrame();
			break;
		case 1:
		{
			int[] frames = this.walkFrames;
			if(this.isAllyMode() && this.vehicle != null)
			{
				frames = this.idleFrames;
			}
			else if(GameCanvas.frameCounter % 3 == 0)
			{
				// Footprints are left every third frame on tile 0 for actors with canRaid.
				// stepCount numbers them and wraps after 100.
				if(GameCanvas.map.tileAt(this.posX, this.posY) == 0 && this.canRaid)
				{
					WorldScene.addFootprint((byte)0, this.posX, this.posY, this.facingDir, this.stepCount++);
				}
				if(this.stepCount > 100)
				{
					this.stepCount = 0;
				}
			}
			if(this.frameTick > frames.length - 1)
			{
				this.frameTick = 0;
			}
			// keepWalking holds the walk cycle even at zero velocity.
			if(this.velX == 0 && this.velY == 0 && this.pathPoints == null && !this.keepWalking)
			{
				this.actionState = 0;
				this.frameTick = 0;
			}
			this.frameIndex = frames[this.frameTick];
			break;
		}
		case 2:
			this.updateAnimator();
			break;
		case 3:
			this.finishAction();
			break;
		// A knocked-out actor holds frame 38 and returns early, skipping facing changes and the
		// hide countdown.
		case 4:
			this.frameIndex = 38;
			this.updateJump();
			return;
		case 5:
			this.frameIndex = 60;
			break;
		default:
			break;
		}
		this.updateFacing();
		// During an action (state 2) the jump, the part hiding and the hide timer are left
		// unchanged.
		if(this.actionState != 2)
		{
			this.updateJump();
			if(!this.canAttack)
			{
				this.canAttack = true;
			}
			if(!this.canShowHat)
			{
				this.canShowHat = true;
			}
			// While hideTimer is positive, each call only counts it down. The actor reappears on
			// the call after it reaches 0.
			if(this.hidden)
			{
				if(this.hideTimer > 0)
				{
					--this.hideTimer;
					return;
				}
				this.hidden = false;
			}
		}
	}
	
	/**
	 * Plays idleFrames using frameTick and wraps after the 13th entry.
	 */
	public void updateIdleFrame()
	{
		if(this.frameTick > this.idleFrames.length - 1)
		{
			this.frameTick = 0;
		}
		this.frameIndex = this.idleFrames[this.frameTick];
	}
	
	/**
	 * Only advances and wraps frameTick against actionFrames; frameIndex is not changed here.
	 * States 2 and 3 return to idle at the end of their row.
	 */
	public final void updateActionFrame()
	{
		++this.frameTick;
		if(this.actionFrames == null)
		{
			return;
		}
		int state = this.actionState;
		// Riding under vehicle rules uses the idle row even while walking.
		if(this.isAllyMode() && this.vehicle != null && this.actionState == 1)
		{
			state = 0;
		}
		if(this.frameTick > this.actionFrames[state].length - 1)
		{
			this.frameTick = 0;
			if(this.actionState == 3 || this.actionState == 2)
			{
				this.actionState = 0;
				this.velX = 0;
				this.velY = 0;
			}
		}
		if(this.actionState == 1 && this.velX == 0 && this.velY == 0)
		{
			this.actionState = 0;
			this.frameTick = 0;
		}
		if(this.stunTimer > 0)
		{
			--this.stunTimer;
		}
	}
	
	/**
	 * A nextFrame value of -1 ends the action: the animator is dropped and the actor goes idle in
	 * place. With no animator, frameIndex keeps its last value.
	 */
	public void updateAnimator()
	{
		if(this.animator != null)
		{
			final int nextFrame;
			if((nextFrame = this.animator.nextFrame()) == -1)
			{
				this.animator = null;
				this.actionState = 0;
				this.stopMoving();
				return;
			}
			this.frameIndex = nextFrame;
		}
	}
	
	/**
	 * Moving up or right turns facing toward targetX. A left or right moveDir forces facing to
	 * match it, while moving down keeps the current facing.
	 */
	public final void updateFacing()
	{
		if(this.moveDir == 1 || this.moveDir == 2)
		{
			if(this.targetX > this.posX)
			{
				this.facingDir = 2;
			}
			else if(this.targetX < this.posX)
			{
				this.facingDir = 0;
			}
		}
		if(this.moveDir == 0 && this.facingDir == 2)
		{
			this.facingDir = 0;
			return;
		}
		if(this.moveDir == 2 && this.facingDir == 0)
		{
			this.facingDir = 2;
		}
	}
	
	public void finishAction()
	{
		this.actionState = 0;
	}
	
	/**
	 * Sets the marker for this actor. A cardId match maps state 0, 1 or 2 to marker 1, 2 or 3, and
	 * a targetId match gives 2. Higher markers take priority (3 over 1 over 2), and reaching 3
	 * stops the scan.
	 */
	public final void updateMarker()
	{
		this.marker = 0;
		for(int index = 0; index < Player.queuedActions.size(); ++index)
		{
			final Npc entry = (Npc)Player.queuedActions.get(index);
			if(entry.cardId == this.typeId)
			{
				if(this.marker == 0)
				{
					if(entry.state == 0)
					{
						this.marker = 1;
					}
					if(entry.state == 1)
					{
						this.marker = 2;
					}
					if(entry.state == 2)
					{
						this.marker = 3;
					}
				}
				else if(this.marker == 1)
				{
					if(entry.state == 2)
					{
						this.marker = 3;
					}
				}
				else if(this.marker == 2)
				{
					if(entry.state == 0)
					{
						this.marker = 1;
					}
					if(entry.state == 2)
					{
						this.marker = 3;
					}
				}
			}
			else if(entry.targetId == this.typeId && this.marker == 0)
			{
				this.marker = 2;
			}
			if(this.marker == 3)
			{
				return;
			}
		}
	}
	
	/**
	 * Each call advances one tick, so it runs faster when called both from tick and from drawing.
	 * A resting player keeps the eyes closed.
	 */
	public final void updateBlink()
	{
		if(this == WorldScene.player && Player.resting)
		{
			this.blinkFrame = 1;
			return;
		}
		if(this.blinkFrame < 2)
		{
			++this.blinkTick;
			// Ticks 2 to 5 of a blink show row 1 and the rest show row 0. At tick 8 the overlay
			// turns off for the rest delay.
			if(this.blinkTick > 1 && this.blinkTick < 6)
			{
				this.blinkFrame = 1;
			}
			else
			{
				this.blinkFrame = 0;
			}
			// Class 4 blinks more often, with a delay from randomRange(20, 70) instead of
			// randomRange(50, 100).
			if(this.blinkTick >= 8)
			{
				this.blinkTick = 0;
				this.blinkFrame = 2;
				if(this.classId != 4)
				{
					this.blinkDelay = MathUtil.randomRange(50, 100);
					return;
				}
				this.blinkDelay = MathUtil.randomRange(20, 70);
			}
		}
		else
		{
			++this.blinkTick;
			if(this.blinkTick >= this.blinkDelay)
			{
				this.blinkTick = 0;
				this.blinkFrame = 0;
			}
		}
	}
	
	/**
	 * A repeat id only refreshes the existing stage's duration; for the player its frame list is
	 * also replaced by the new one. New stages 1002 and 1003 get fixed y offsets: hitHeight 40
	 * gives 1003 an offset of -15.
	 */
	public final void addHitEffect(final Stage stage)
	{
		for(int index = 0; index < this.hitEffects.size(); ++index)
		{
			final Stage existing = (Stage)this.hitEffects.get(index);
			if(existing.id == stage.id)
			{
				existing.refresh(stage.duration);
				if(this == WorldScene.player)
				{
					existing.frames.clear();
					existing.frames = stage.frames;
				}
				return;
			}
		}
		final Actor self = this;
		final Stage added = stage;
		if(self != null)
		{
			switch(added.id)
			{
			case 1002:
				added.offsetY = 0;
				break;
			case 1003:
				added.offsetY = -self.hitHeight / 2 + 5;
				break;
			default:
				break;
			}
		}
		this.hitEffects.add(stage);
	}
	
	/**
	 * Rebuilds the shared stepTable from MotionTable.steps[0] with random jitter, which affects
	 * every actor. That table may have at most 3 rows of 2 values.
	 */
	public final void initSpecial()
	{
		this.specialIds = new short[] { 21, 34, 38 };
		Actor.stepTable = new int[3][];
		this.randomSeed = MathUtil.nextInt(70);
		for(int row = 0; row < MotionTable.steps[0].length; ++row)
		{
			Actor.stepTable[row] = new int[2];
			for(int column = 0; column < MotionTable.steps[0][row].length; ++column)
			{
				Actor.stepTable[row][column] = MotionTable.steps[0][row][column] + MathUtil.randomOffset(2);
			}
		}
	}
	
	public int getKind()
	{
		return 1;
	}
	
	/**
	 * Keeps one attack per kind. An existing attack of a higher level wins; an equal or lower one
	 * is replaced by a new Attack.
	 */
	public final void addAttack(final short kind, final short level)
	{
		for(int index = 0; index < this.attacks.size(); ++index)
		{
			final Attack existing = (Attack)this.attacks.get(index);
			if(existing.kind != kind)
			{
				continue;
			}
			if(existing.level() > level)
			{
				return;
			}
			this.attacks.remove(existing);
			break;
		}
		final Attack attack = new Attack(this, kind, level);
		this.attacks.add(attack);
	}
	
	/**
	 * Only while idleTimer is 0 is the target reset to home; otherwise the current target is kept.
	 */
	public final void returnHome()
	{
		if(this.idleTimer == 0)
		{
			this.targetX = this.homeX;
			this.targetY = this.homeY;
		}
		if(this.posX == this.targetX && this.posY == this.targetY)
		{
			return;
		}
		// Within maxSpeedX on both axes the actor stops and goes idle. During an action, finish or
		// knock-out it keeps its state and is not moved.
		if(MathUtil.abs(this.posX - this.targetX) <= this.maxSpeedX && MathUtil.abs(this.posY - this.targetY) <= this.maxSpeedX)
		{
			if(this.actionState != 2 && this.actionState != 3 && this.actionState != 4)
			{
				this.targetX = this.posX;
				this.targetY = this.posY;
				this.velX = 0;
				this.velY = 0;
				this.actionState = 0;
			}
			return;
		}
		this.stepTowardTarget();
	}
	
	public void onSpawn()
	{
	}
	
	public void walkTo(final byte dir, final int x, final int y)
	{
	}
	
	/**
	 * Move types 2 and 3 cannot move.
	 */
	public final boolean canMove()
	{
		if(this.moveType == 2 || this.moveType == 3)
		{
			return false;
		}
		return true;
	}
	
	public int getLinkedId()
	{
		return -1;
	}
	
	/**
	 * Text width plus 8, rounded up to an even number, plus 6, with a minimum of 74. Width 81
	 * gives 89, then 90, then a box of 96; width 53 gives 62 and 68, so the box becomes 74.
	 */
	public final void measureName()
	{
		this.nameWidth = TitleFont.stringWidth(this.name) + 8;
		this.nameWidth += this.nameWidth % 2;
		this.boxWidth = this.nameWidth + 6;
		if(this.boxWidth < 74)
		{
			this.boxWidth = 74;
		}
	}
	
	/**
	 * Vehicle rules apply in TileMap mode 4, for busy actors, on the arena screen, or in modes 5
	 * and 8 when allowVehicle is off.
	 */
	public final boolean isAllyMode()
	{
		if(TileMap.mode != 4 && this.busyFlag == 0 && GameCanvas.currentScreen != GameCanvas.arenaScreen && (TileMap.allowVehicle || (TileMap.mode != 5 && TileMap.mode != 8)))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Wraps the effect as an attack with id -1 against a single target, this actor with its hp as
	 * value 0, and passes it to receiveAttack for subclasses to handle.
	 */
	public void showEffect(final byte effectType, final short effectId, final short effectValue)
	{
		final ObjectList targets = new ObjectList();
		final SpawnEntry entry = new SpawnEntry(this.typeId, this.teamId);
		entry.setValue(0, this.hp);
		targets.add(entry);
		final AttackInfo info;
		(info = new AttackInfo((short)(-1), effectId)).setEffect(effectType, effectId, effectValue);
		this.receiveAttack(info, targets);
	}
	
	/**
	 * Matches only team 10 actors by altTypeId, taking the first in unit order.
	 */
	public static Actor findById(final short id)
	{
		for(int index = 0; index < WorldScene.units.size(); ++index)
		{
			final Actor actor = (Actor)WorldScene.units.get(index);
			if(actor.teamId == 10 && actor.altTypeId == id)
			{
				return actor;
			}
		}
		return null;
	}
	
	/**
	 * Moves the actor and its target together and cancels any jump and action, so nothing pulls it
	 * back.
	 */
	public final void teleportTo(final int x, final int y)
	{
		this.posX = x;
		this.posY = y;
		this.targetX = x;
		this.targetY = y;
		this.jumpHeight = 0;
		this.actionState = 0;
		this.frameTick = 0;
	}
	
	public void onStatus(final short statusId, final short value, final byte flag)
	{
	}

	public void onEnter()
	{
	}

	public void onLongIdle()
	{
	}
	
	public void onLeave()
	{
	}
	
	public void onTrigger(final Trigger trigger)
	{
	}
	
	/**
	 * Drops every static table and image. cinitclone() must run before actors are drawn again, and
	 * the shadows reload lazily.
	 */
	public static void clears()
	{
		Actor.tagNames = null;
		Actor.counter = 0;
		Actor.shadowImage1 = null;
		Actor.shadowImage2 = null;
		Actor.shadowImage3 = null;
		Actor.stepTable = null;
		Actor.spriteOffsets = null;
		Actor.slotOrderC = null;
	}
}
