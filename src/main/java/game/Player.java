/*
 * Runs the locally controlled character each frame. update() applies status effects, takes
 * movement from held keys or from a tile path, and reports the position to the server through
 * PacketSender. It then runs auto-heal, auto-fight, auto-pickup and the cooldown counters, and
 * calls the base update last. Skills come from the key slots in debuffTimer, are checked against
 * their cooldown counter and scaledCost mana, run through a ChaseAi, and their results come back
 * through receiveSkill. Settings, lists and flags live in static fields shared with menus and
 * packet code; cinitclone() fills them at class load and clears() nulls them. updateMoving,
 * updateReturning and updateScripted move the character on a mount in lanes over a scrolling
 * background.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import game.com.silvershield.onepiece.ObjectTable;
import java.util.Enumeration;

/**
 * A final Enemy4 subclass. Instance fields hold per-character movement, key and lane state, while
 * the static fields hold account-wide data read and written from many other classes.
 */
public final class Player extends Enemy4 {

	/**
	 * Set true by cinitclone and false by clears. Key movement and position reports need it; when
	 * it is false, the first update without a path sets it and records lastX and lastY as the
	 * reporting baseline.
	 */
	public static boolean initialized;
	/**
	 * While true, update skips the name, auto-heal, auto-fight and pickup, handleInput ignores
	 * direction keys, the idle animation stays on frame 0, and pressSkill only queues and sends
	 * the key byte.
	 */
	public static boolean offline;
	/**
	 * 0 turns auto-fight off; setAutoAttack stores attackLevel here. Value 2 makes autoFight use
	 * one slot per attack, and receiveSkill turns auto-fight off when it is 2.
	 */
	public static byte autoAttack;
	/**
	 * Row of the debuffTimer slot table in use; the table has two rows, so only 0 or 1 is valid.
	 */
	public static byte keyMode;
	public static byte autoTakePet;
	public static byte attackLevel;
	/**
	 * Nonzero while dead makes update send sendOne(1) each time reviveTimer runs out. Counting
	 * down from 100 and sending on the tick after it reaches 0 gives one packet every 101 ticks.
	 */
	public static byte autoRevive;
	public static byte lastChoice;
	/**
	 * Counts autoFight scans that found no monster; reset to 0 when one is found.
	 */
	private int noTargetTicks = 0;
	/**
	 * Radius in pixels for picking targets and loot, default 140. autoSelectTarget keeps a target
	 * out to 200 (140 + 60), and autoFight scans for monsters up to 210 (140 * 3 / 2).
	 */
	public static int sightRange;
	public static int rangeBonus;
	public static int statPoints;
	public static int stateFlags;
	public static ActorList itemList;
	public static ActorList storeList;
	public static ActorList crewStore;
	public static ActorList partyList;
	public static short[] partyMembers;
	public static short[] pendingPartyMembers;
	public static byte[] skillKeys;
	public static byte[] skillLevels;
	/**
	 * Skill key slots indexed [keyMode][key]. Each CursorState holds either an item entity, used
	 * directly, or a selected skill looked up by itemId. The constructor rebuilds it as 2 rows of
	 * 5, so each new Player replaces any bindings held here.
	 */
	public static CursorState[][] debuffTimer;
	/**
	 * String-keyed table of DamageNumber counters; tickCooldowns lowers each counter's remaining
	 * time by the time elapsed since its timestamp.
	 */
	public static ObjectTable drawTimer;
	public static ItemDef2[] potentialStats;
	public static short[] pathCosts;
	public static ActorList listA;
	public static ActorList questList;
	/**
	 * In offline mode pressSkill keeps the last four key presses here, dropping the oldest when a
	 * fifth arrives.
	 */
	public static ActorList boltQueue;
	public static byte markFailed;
	public static byte friendCount;
	public static String friendName;
	public static boolean redTimerActive;
	public static boolean blueTimerActive;
	public static short showFlag;
	public static short showFlag2;
	public static Message cellQueueHead;
	public static Buff[] cellQueueNext;
	/**
	 * Index into TileMap.tileMatrix of the last spot chosen by updateAutoMove, so the next pick
	 * can differ.
	 */
	public static int lastSpawnIndex;
	/**
	 * Item count at which pickUpNearby sets bagFull.
	 */
	public static int maxItems;
	public static int retryLimit;
	public static int selectedId;
	public static int selectedIndex;
	public static short checksum;
	public static short mapIndex;
	public static short reviveFlag;
	public static short spellEffect;
	public static short chainCount;
	public static short gemNumber;
	public static ActorList markedNames;
	public static ActorList friendList;
	public static ActorList noticeList;
	/**
	 * Set once frameCounter passes 60, which takes 61 updates from 0, and stays true until
	 * clears().
	 */
	private static boolean twoTone;
	private static int frameCounter;
	public static int[][] tables;
	public static String[] clients;
	public static boolean autoHeal;
	public static boolean autoPickup;
	public static boolean autoLoot;
	/**
	 * Anchor point recorded when auto-fight is switched on; autoFight walks back to it when the
	 * character strays too far.
	 */
	private static int lastMoveX;
	private static int lastMoveY;
	/**
	 * True while autoFight is walking back to the anchor; it ends within two tiles of the anchor
	 * or after 200 checks.
	 */
	private static boolean returning;
	/**
	 * Base leash distance for autoFight in pixels; the thresholds are this plus 0, 100 and 200.
	 */
	private static int chaseRange;
	public static short cooldownBonusA;
	public static short cooldownBonusB;
	/**
	 * Cooldown cut in parts per thousand, the sum of cooldownBonusA and cooldownBonusB set by
	 * updateCooldownReduction.
	 */
	private static short cooldownReduction;
	/**
	 * Countdown between automatic sendOne(1) packets while dead.
	 */
	private static short reviveTimer;
	/**
	 * Extra mana cost in parts per thousand, applied by scaledCost.
	 */
	public static short manaCostRate;
	/**
	 * Lane index from 0 to 3 used while mounted; posY settles at ScrollBackground.spawnBaseY - 48
	 * + lane * 24, so lane 0 sits 48 pixels above that base and lane 3 sits 24 below it.
	 */
	public int direction = 2;
	/**
	 * Lane the character last settled in; when direction differs, updateMoving starts a shift and
	 * copies it here.
	 */
	public int lastDirection = 2;
	/**
	 * Ticks left in a lane shift. 6 ticks at 4 pixels per tick cover the 24 pixels between lanes,
	 * and the last tick snaps posY exactly onto the lane.
	 */
	private int laneShiftTicks = 0;
	/**
	 * Set to 50 when a shift starts; random lane changes wait until it reaches 0.
	 */
	private int laneCooldown = 0;
	public int waitTicks = 0;
	/**
	 * 0 and 2 dodge obstacles by changing lane; 1 runs the stage-0 obstacle stop in updateMoving.
	 * Only role 0 changes lane at random.
	 */
	public int raceRole = 0;
	public static boolean laneChangeRequested;
	/**
	 * Stage of the mounted run as used by updateMoving and updateReturning: 0, 1 and 11 for role
	 * 1, 2 then 12 for the others, and 22 after updateReturning sends its finishing packet.
	 */
	public static int raceStage;
	public int mode = 0;
	/**
	 * Cached item used when hp falls under its threshold; found again by findPotion once its stack
	 * is empty.
	 */
	public ItemEntry useItemB;
	/**
	 * Cached item used when mp falls under its threshold.
	 */
	public ItemEntry useItemA;
	public static boolean bagFull;
	public boolean isMoving = false;
	/**
	 * Next press number handed to a direction key; it goes back to 0 once no key is held.
	 */
	private int activeKey = 0;
	/**
	 * Press number of each held direction key, or -1 when the key is up; the highest number is the
	 * key that moves the character.
	 */
	private int[] keyTimers = { -1, -1, -1, -1 };
	/**
	 * Offset at which autoSelectTarget starts its circular scan of BattleScene.units.
	 */
	private int targetCursor = 0;
	/**
	 * Frame time of the last auto attack; autoFight waits more than 1000 ms before the next one.
	 */
	private long lastAttackTime = 0L;
	/**
	 * Slot where the next autoFight rotation starts.
	 */
	public static int nextSkillSlot;
	/**
	 * Target of the last skill with type2 1 or 4; while it is still BattleScene.target, autoFight
	 * skips the leash check.
	 */
	private Character lockedEnemy = null;
	private int returnTicks = 0;
	/**
	 * Last distance from the anchor measured by autoFight.
	 */
	private static int anchorDistance;
	/**
	 * Experience value shown on the HUD; update slides it down towards exp instead of jumping.
	 */
	public static long displayedExp;
	/**
	 * Amount removed from displayedExp per tick while it slides; 0 when no slide is running.
	 */
	private static long expStep;

	static {
		Static.regClass(60);
		// Runs at class load so the static lists and defaults exist before any instance or static
		// method uses them.
		cinitclone();
	}

	/**
	 * Puts every static field it lists back to its starting value, creating new empty lists.
	 * clears() nulls the same fields, so this must run again after clears() before anything reads
	 * them.
	 */
	public static void cinitclone() {
		initialized = true;
		offline = false;
		autoAttack = 0;
		keyMode = 0;
		autoTakePet = 0;
		attackLevel = 1;
		autoRevive = 0;
		lastChoice = -1;
		sightRange = 140;
		statPoints = 10;
		stateFlags = 0;
		itemList = new ActorList();
		storeList = new ActorList();
		crewStore = new ActorList();
		partyList = new ActorList();
		partyMembers = new short[5];
		skillKeys = new byte[4];
		skillLevels = new byte[4];
		drawTimer = new ObjectTable();
		potentialStats = new ItemDef2[5];
		listA = new ActorList();
		questList = new ActorList();
		boltQueue = new ActorList();
		markFailed = 0;
		friendCount = 10;
		friendName = "";
		redTimerActive = false;
		blueTimerActive = false;
		showFlag = 0;
		showFlag2 = -1;
		cellQueueHead = null;
		cellQueueNext = new Buff[2];
		lastSpawnIndex = 0;
		maxItems = 40;
		retryLimit = 10;
		selectedId = -1;
		selectedIndex = -1;
		checksum = 0;
		mapIndex = 0;
		reviveFlag = 0;
		spellEffect = 0;
		chainCount = 0;
		gemNumber = 0;
		markedNames = new ActorList();
		friendList = new ActorList();
		noticeList = new ActorList();
		int[][] table = new int[2][];
		int[] firstRow = new int[7];
		firstRow[1] = 2;
		firstRow[2] = 3;
		firstRow[3] = 4;
		firstRow[4] = 10;
		firstRow[5] = 11;
		firstRow[6] = 14;
		table[0] = firstRow;
		table[1] = new int[7];
		tables = table;
		clients = new String[] { "", "", "", "", "", "" };
		autoHeal = true;
		autoPickup = true;
		autoLoot = false;
		returning = false;
		chaseRange = 200;
		cooldownBonusA = 0;
		cooldownBonusB = 0;
		cooldownReduction = 0;
		reviveTimer = 100;
		manaCostRate = 0;
		int[] weights = new int[10];
		weights[2] = 1;
		weights[3] = 1;
		weights[4] = 2;
		weights[5] = 2;
		weights[6] = 2;
		weights[7] = 2;
		weights[8] = 1;
		weights[9] = 1;
		laneChangeRequested = false;
		raceStage = 0;
		bagFull = false;
		nextSkillSlot = 0;
		anchorDistance = 0;
	}

	/**
	 * Builds a 52-pixel-tall character with a half-width of 26, speed 7 on both axes, 100 hp and
	 * mp, placed at the centre of the logical screen.
	 */
	public Player() {
		height = 52;
		halfWidth = 26;
		setSpeed(7, 7);
		posX = GameState.logicalWidth / 2;
		posY = GameState.logicalHeight / 2;
		hp = 100;
		mp = 100;
		maxHp = 100;
		maxMp = 100;
		bonus = 0;
		spriteRow = 0;
		state = 0;
		// The slot table is static, so this replaces the key bindings for every Player, not just
		// this one.
		debuffTimer = new CursorState[2][];
		for (int i = 0; i < debuffTimer.length; i++) {
			debuffTimer[i] = new CursorState[5];
			for (int j = 0; j < debuffTimer[i].length; j++)
				debuffTimer[i][j] = new CursorState();
		}
		walkCycle = new short[] { 4, 5, 6, 7 };
		relativeHitbox = new int[2];
		stance = 0;
	}

	/**
	 * Draws the character unless battleMode is 1. In state 4 it draws the body at the knock
	 * position, lifted by knockZ, until knockbackDone; after that it draws the carry sprite
	 * instead of the body.
	 */
	public final void update(Canvas2 g) {
		if (BattleScene.battleMode == 1)
			return;

		if (state == 4) {
			if (!knockbackDone) {
				g.drawImage(Character.shadow, knockX + 1, knockY, 3);
				drawBody(g, knockX, knockY - knockZ);
			} 
			else {
				if (TileMap.pathMode != 4)
					drawShadow(g, posX);

				// frameIndex / 5 shows each carry frame for 5 ticks and wraps with frameCount. The
				// drawn height is two pixels short of a frame plus mountHeight / 10, so a
				// mountHeight of 40 adds 4 pixels.
				g.drawRegion(PanelSkin.carrySprite.image, 0, frameIndex / 5 % PanelSkin.carrySprite.frameCount * PanelSkin.carrySprite.frameHeight,
						PanelSkin.carrySprite.frameWidth, PanelSkin.carrySprite.frameHeight - 2 + mountHeight / 10, 0,
						posX - 4, posY - jumpHeight, 36);
			}
		} 
		else {
			drawBody(g);
		}

		if (!offline)
			drawName(g, (byte) 0, 0);

		// With flagAr set, the position is printed under the character as "x - y".
		if (BattleScene.flagAr) {
			Fonts.small.drawString(g, new StringBuffer(String.valueOf(posX)).append(" - ").append(posY).toString(), posX, posY + 5, 2);
		}
	}

	/**
	 * Paints back to front: target marker, mount effects and parts, shadow, effects and
	 * attachments behind, other units, own body, mount overlay, then front effects. The body is
	 * raised by jumpHeight, or by mountHeight / 10 when riding and not jumping.
	 */
	public final void drawBody(Canvas2 g) {
		drawTargetMarker(g, 0);
		int bodyy = posY - jumpHeight;

		// The mount is only drawn here when its typeId matches this character's typeId.
		if (isRiding() && mount != null && mount.typeId == typeId) {
			mount.renderEffects(g);

			if (jumpHeight == 0)
				bodyy = posY - mountHeight / 10;

			mount.renderParts(g);
		} 
		else if (!hidden) {
			drawShadow(g, posX - drawOffsetX);
		}

		if (!hidden) {
			drawEffectsBehind(g, posX - drawOffsetX, bodyy);
			drawAttachmentsBehind(g);

			// Every other unit takes this character's facing and is drawn 5 pixels further right
			// per list index, so the unit at index 2 lands 15 pixels right of posX.
			for (int i = 0; i < BattleScene.units.size(); i++) {
				Character player;

				if ((player = (Character) BattleScene.units.get(i)) != this) {
					player.facing = facing;
					player.drawBodyAt(g, posX + 5 * (i + 1), bodyy);
				}
			}
			drawBody(g, posX - drawOffsetX, bodyy);
		}

		if (isRiding() && mount != null && mount.typeId == typeId) {
			mount.renderOverlay(g);
		}

		if (!hidden) {
			drawEffectsFront(g, posX - drawOffsetX, bodyy);
			drawAttachmentsFront(g);
		}
	}

	/**
	 * Per-frame logic. The order matters: effects and freezing come first, then movement, death
	 * handling, path stepping, the position report, auto actions, chase AI, and the base update
	 * last so it sees this frame's changes.
	 */
	public final void update() {
		if (super.mode != 0)
			updateState();

		updateEffects();

		// A frozen character (attachment type 1 or 8) stops at once and loses its path. A running
		// chase AI is first marked done and is dropped on a later frozen frame.
		if (isFrozen()) {
			velocityX = 0;
			velocityY = 0;

			if (state == 1) {
				state = 0;
			}
			if (chaseAi != null) {
				if (chaseAi.done) {
					chaseAi = null;
				} else {
					chaseAi.done = true;
				}
			}
			if (path != null) {
				path = null;
			}
			// With effect 1 the move direction is held at lastFaceDir.
			if (hasEffect((short) 1)) {
				moveDirection = lastFaceDir;
			}
		}
		releaseHook();

		// State 2 is driven by updateController; otherwise moveStep runs unless keepWalking
		// handles movement further down.
		if (state != 2 && !keepWalking) {
			moveStep(true);
		}
		else if (state == 2) {
			updateController();
		}

		if (TileMap.pathMode == 3) {
			updateAutoMove();
		}

		// While hp is 0 or less, hp and mp are clamped to 0. Until state becomes 4, each tick
		// cancels the controller, chase, path and auto-fight and closes the current menu;
		// knockBack(null) is called on every tick from the 40th onwards.
		if (hp <= 0) {
			hp = 0;
			mp = 0;

			if (state != 4) {
				if (controller != null) {
					controller = null;
				}
				if (chaseAi != null) {
					chaseAi.done = true;
				}
				if (path != null) {
					path = null;
				}
				setAutoAttack(false);
				GameState.currentMenu.close();
				updateSoftKeys();
				knockTicks += 1L;

				if (knockTicks >= 40L) {
					new StringBuffer("update Player name=").append(displayName).toString();
					knockBack((Character) null);
				}
			}

			if (autoRevive != 0) {
				if (reviveTimer <= 0) {
					PacketSender.getInstance().sendOne((byte) 1);
					reviveTimer = 100;
				} else {
					reviveTimer--;
				}
			}
		}

		// A step counts as reached when both axes are within speed pixels of the target; only then
		// is the next step loaded, and stepTowardTarget moves on every tick.
		if (path != null) {
			if (MathUtil.abs(posX - targetX) <= speed && MathUtil.abs(posY - targetY) <= speed) {
				if (targetIndex > path.length - 1) {
					targetIndex = 0;
					path = null;
					rewardValue = 0;
					lastSyncTime = 0;
					timer = 0; // the idle count sends where the walk stopped
				} else {
					// each path step packs the tile column in the high byte and the row in the low byte
					byte tx = (byte) (path[targetIndex] >> 8);
					// Both halves are cast to byte, so only column and row values from 0 to 127
					// give a positive coordinate.
					byte ty = (byte) path[targetIndex];

					// Aims at the tile centre: with a tileSize of 24, step (3, 5) gives a target
					// of (84, 132).
					targetX = tx * TileMap.tileSize + TileMap.tileSize / 2;
					targetY = ty * TileMap.tileSize + TileMap.tileSize / 2;
					targetIndex++;
				}
			}
			stepTowardTarget();
		} 
		else if (!initialized) {
			initialized = true;
			lastX = posX;
			lastY = posY;
		}

		int movement;

		// Sends the position once it is 50 or more pixels from the last report, or once the idle
		// timer passes 15. At speed 7 that is every 8 ticks of walking (56 pixels). Setting timer
		// to -1 stops handleInput counting until movement sets it back to 0.
		if ((movement = Character.distance(lastX, lastY, posX, posY)) >= 50 || timer > 15) {
			lastX = posX;
			lastY = posY;
			timer = -1;

			if (initialized && !isFrozen() && TileMap.pathMode != 3 && super.mode == 0) {
				PacketSender.getInstance().sendShortPair((short) posX, (short) posY);
			}
		}

		// Takes the pending party list in a fresh array and clears the pending reference, so any
		// new list handed in later is taken on the next update.
		if (pendingPartyMembers != null) {
			partyMembers = new short[pendingPartyMembers.length];
			for (int i = 0; i < pendingPartyMembers.length; i++) {
				partyMembers[i] = pendingPartyMembers[i];
			}
			pendingPartyMembers = null;
		}

		// On path mode 4, while riding its own mount, wanderCompanions runs on every 20th frame.
		if (TileMap.pathMode == 4 && mount != null && mount.typeId == typeId && GameState.frameCounter % 20 == 0) {
			wanderCompanions();
		}

		autoSelectTarget(false);
		updateSoftKeys();

		// Auto actions run only while alive, outside state 4 and online; otherwise auto-fight is
		// switched off on each tick.
		if (state != 4 && hp > 0 && !offline) {
			if (autoHeal) {
				// A new potion is only looked up on this tick. It is used on a later tick, while
				// the threshold still holds and the cached stack is above 0.
				if (needsPotion((byte) 1)) {
					if (useItemB != null && useItemB.stack > 0) {
						useItemB.onSelected();
					} 
					else {
						useItemB = findPotion((byte) 1);
					}
				}
				if (needsPotion((byte) 2)) {
					if (useItemA != null && useItemA.stack > 0) {
						useItemA.onSelected();
					} 
					else {
						useItemA = findPotion((byte) 2);
					}
				}
			}

			// autoFight is skipped in state 2 and when the HUD toggle is off. autoUseSkills runs
			// only on frames where frameCounter % 5 is 1, and only when autoTakePet is 1.
			if (autoAttack > 0 && state != 2 && HudPanel.autoAttack) {
				autoFight(autoAttack == 2);

				if (autoTakePet == 1 && ItemMenu3.partySlots != null && GameState.frameCounter % 5 == 1) {
					autoUseSkills();
				}
			}

			if (autoPickup)
				pickUpNearby();
		} 
		else {
			setAutoAttack(false);
		}

		// keepWalking moves straight at the target, drops any path, and ends once both axes are
		// strictly less than speed away.
		if (keepWalking) {
			moveToTarget();
			if (path != null)
				path = null;

			if (MathUtil.abs(posX - targetX) < speed && MathUtil.abs(posY - targetY) < speed) {
				keepWalking = false;
			}
		} 
		else if (path == null && chaseAi != null) {
			if (chaseAi.done) {
				chaseAi = null;
			} 
			else {
				chaseAi.pursue();
			}
		}
		tickCooldowns();

		if (!twoTone && ++frameCounter > 60) {
			twoTone = true;
			frameCounter = 0;
		}

		// forceHide is turned back off on any frame outside state 2.
		if (BattleScene.forceHide && state != 2) {
			BattleScene.forceHide = false;
		}

		// the shown value runs down towards the real one in steps of at least 100
		if (displayedExp > exp) {
			HudPanel.slideDelay = 60;
			HudPanel.slideOffset = 0;
			// The first tick only sets the step to a tenth of the gap, at least 100. From 5000
			// down to 3000 the step is 200, so ten more ticks reach 3000; a gap of 500 gives a
			// step of 100 and five more ticks. The last step snaps to exp and resets the step.
			if (expStep == 0L) {
				if ((expStep = (displayedExp - exp) / 10L) < 100L)
					expStep = 100L;
			} 
			else if ((displayedExp -= expStep) <= exp) {
				displayedExp = exp;
				expStep = 0L;
			}
		} 
		else {
			displayedExp = exp;
			expStep = 0L;
		}

		super.update();
	}

	/**
	 * Mounted lane movement. The character moves by its velocity, starts a 6-tick shift when
	 * direction changes, takes a requested lane change, adds trail effects, may change lane at
	 * random, and then runs the race checks for its raceRole.
	 */
	public final void updateMoving() {
		if (mount != null) {
			posY += velocityY;
			posX += velocityX;

			if (laneCooldown > 0)
				laneCooldown--;

			// A higher lane index moves down at 4 pixels per tick, a lower one up; laneCooldown
			// blocks random changes for 50 ticks.
			if (direction != lastDirection) {
				laneShiftTicks = 6;
				if (direction > lastDirection) {
					velocityY = 4;
				} 
				else {
					velocityY = -4;
				}
				lastDirection = direction;
				laneCooldown = 50;
			}

			// The request flag is static, so it is used up by whichever Player reads it first. Out
			// of a shift, posY is snapped onto the settled lane first. Lanes 0 and 3 move inward,
			// and the middle lanes move one way or the other at random.
			if (laneChangeRequested) {
				if (laneShiftTicks == 0) {
					posY = ScrollBackground.spawnBaseY - 48 + lastDirection * 24;
				}
				if (direction == 0) {
					direction = 1;
				} 
				else if (direction == 3) {
					direction = 2;
				} 
				else if (MathUtil.randomBelow(2) == 0) {
					direction++;
				} 
				else {
					direction--;
				}
				laneChangeRequested = false;
			}
			if (mount != null) {
				mount.placeAt(posX, posY, 0, (byte) facing);
			}

			if (velocityY != 0) {
				mount.markEffectsDone();
			}

			if (laneShiftTicks > 0) {
				laneShiftTicks--;
				if (laneShiftTicks == 0) {
					velocityY = 0;
					posY = ScrollBackground.spawnBaseY - 48 + lastDirection * 24;
				}
			}

			// Effect -1 is added on every 8th frame, effect 0 with a one-in-four chance per tick
			// facing the other way (2 when facing is 0, otherwise 0), and effect 2 on every 6th
			// frame.
			if (GameState.frameCounter % 8 == 0) {
				mount.addEffect(posX, posY, -1, (byte) facing, -3);
			}

			if (MathUtil.randomBelow(4) == 0) {
				mount.addEffect(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), -3);
			}
			if (GameState.frameCounter % 6 == 0) {
				mount.addEffect(posX, posY, 2, (byte) facing, -3);
			}

			if (mount != null) {
				mount.onTick();
			}

			// After the cooldown, while settled and in role 0, there is a 1 in 120 chance per tick
			// of moving one lane, using the same edge rule as a requested change.
			if (laneCooldown <= 0 && MathUtil.randomBelow(120) == 0 && lastDirection == direction && raceRole == 0) {
				if (direction == 0) {
					direction = 1;
				} 
				else if (direction == 3) {
					direction = 2;
				} 
				else if (MathUtil.randomBelow(2) == 0) {
					direction++;
				} 
				else {
					direction--;
				}
			}

			if (raceRole == 0 || raceRole == 2) {
				// An obstacle in the current lane between 80 and 120 pixels ahead of scrollX asks
				// for a lane change. The early return skips advanceFrame and updateSpeech for that
				// tick.
				for (int i = 0; i < ScrollBackground.flyers.size(); i++) {
					Particle obstacle;

					if ((obstacle = (Particle) ScrollBackground.flyers.get(i)).row == direction
							&& obstacle.x + obstacle.offsetX > ScrollBackground.scrollX + 80
							&& obstacle.x + obstacle.offsetX < ScrollBackground.scrollX + 120) {
						laneChangeRequested = true;
						return;
					}
				}

				// In stage 2, once no obstacles remain or more than 100 ticks have passed,
				// scrolling stops and the hero drives right at 5 pixels per tick in stage 12.
				if (raceStage == 2) {
					waitTicks++;

					if (ScrollBackground.flyers.size() == 0 || waitTicks > 100) {
						raceStage = 12;
						ScrollBackground.scrollSpeed = 0;
						BattleScene.hero.velocityX = 5;
					}
				}

				if (raceStage == 12 && posX > GameState.logicalWidth - 50) {
					ScrollBackground.pauseScroll();
				}
			} 
			else if (raceRole == 1) {
				// Role 1 in stage 0 stops when an obstacle in its lane is 50 to 65 pixels ahead.
				// The hero then backs off at 3 pixels per tick and drifts down from lanes 0 and 1
				// and up from lanes 2 and 3.
				if (raceStage == 0) {
					for (int i = 0; i < ScrollBackground.flyers.size(); i++) {
						Particle obstacle;

						if ((obstacle = (Particle) ScrollBackground.flyers.get(i)).row == direction
								&& obstacle.x + obstacle.offsetX > ScrollBackground.scrollX + 50
								&& obstacle.x + obstacle.offsetX < ScrollBackground.scrollX + 65) {
							raceStage = 1;
							ScrollBackground.scrollSpeed = 0;
							BattleScene.hero.velocityX = -3;

							if (lastDirection < 2) {
								BattleScene.hero.velocityY = 1;
								return;
							}
							BattleScene.hero.velocityY = -1;
							return;
						}
					}
				} 
				else if (raceStage == 1 && posX < 0) {
					PacketSender.getInstance().sendByteFlagPairC((byte) 1, (byte) 0);
					raceStage = 11;
				}
			}
		}
		advanceFrame();
		updateSpeech(speed);
	}

	/**
	 * Drives right at 3 pixels per tick. Only placeAt and onTick check mount; the other mount
	 * calls here do not, so this needs a mount. On every 10th frame, with a one-in-four chance,
	 * vertical speed toggles between 0 and 1.
	 */
	public final void updateReturning() {
		velocityX = 3;

		if (GameState.frameCounter % 10 == 0 && MathUtil.randomBelow(4) == 0) {
			if (velocityY == 0) {
				velocityY = 1;
			} 
			else {
				velocityY = 0;
			}
		}

		posY += velocityY;
		posX += velocityX;

		if (mount != null) {
			mount.placeAt(posX, posY, 0, (byte) facing);
		}

		if (velocityY != 0) {
			mount.markEffectsDone();
		}

		if (GameState.frameCounter % 8 == 0) {
			mount.addEffect(posX, posY, -1, (byte) facing, -3);
		}

		if (MathUtil.randomBelow(4) == 0) {
			mount.addEffect(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), -3);
		}
		if (GameState.frameCounter % 6 == 0) {
			mount.addEffect(posX, posY, 2, (byte) facing, -3);
		}
		if (mount != null) {
			mount.onTick();
		}

		advanceFrame();
		updateSpeech(speed);

		// Past the right edge minus 50 in stage 12, sendByteFlagPairC(2, 0) is sent once and the
		// stage moves to 22, so it does not repeat.
		if (raceStage == 12 && posX > GameState.logicalWidth - 50) {
			PacketSender.getInstance().sendByteFlagPairC((byte) 2, (byte) 0);
			raceStage = 22;
		}
	}

	/**
	 * Scripted movement with the camera following the hero. Mode 2 falls without trail effects;
	 * the other modes steer with moveToTarget before applying velocity.
	 */
	public final void updateScripted() {
		if (mount != null) {
			if (mount != null) {
				mount.placeAt(posX, posY, 0, (byte) facing);
			}
			if (velocityY != 0) {
				mount.markEffectsDone();
			}

			if (mode != 2) {
				if (GameState.frameCounter % 8 == 0) {
					mount.addEffect(posX, posY, -1, (byte) facing, -3);
				}
				if (MathUtil.randomBelow(4) == 0) {
					mount.addEffect(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), -3);
				}
				if (GameState.frameCounter % 6 == 0) {
					mount.addEffect(posX, posY, 2, (byte) facing, -3);
				}
			}
			if (mount != null) {
				mount.onTick();
			}
		}

		if (mode == 0) {
			moveToTarget();
			posY += velocityY;
			posX += velocityX;
		}
		else if (mode == 1) {
			moveToTarget();
			posY += velocityY;
			posX += velocityX;
		}
		// falling: speed grows each tick up to 10
		else if (mode == 2) {
			posY += velocityY;
			posX += velocityX;
			if (velocityY < 10) {
				velocityY++;
			}
		}
		else if (mode == 3) {
			moveToTarget();
			posY += velocityY;
			posX += velocityX;
		}

		// Keeps the hero centred across and two thirds of the way down: with a logicalHeight of
		// 320 the camera top is hero.posY - 212, since 320 / 3 = 106 and 106 << 1 = 212.
		if (!StageScene.levelFinished) {
			GameScreen2.instance.setTarget(BattleScene.hero.posX - GameState.logicalWidth / 2,
					BattleScene.hero.posY - (GameState.logicalHeight / 3 << 1));
		}
		advanceFrame();
	}

	/**
	 * Each partySlots row holds a skill id and a flag. Only rows flagged 1 are tried, and the
	 * first skill that is found, affordable, off cooldown and accepted by useSkill ends the pass,
	 * so at most one is used per call.
	 */
	private void autoUseSkills() {
		for (int i = 0; i < ItemMenu3.partySlots.length; i++) {
			Item2 skill;

			if (ItemMenu3.partySlots[i][1] == 1 && (skill = Item2.findById(ItemMenu3.partySlots[i][0])) != null
					&& scaledCost(skill.defense) <= mp && DamageNumber.getPooled(skill.price).isExpired()
					&& useSkill(skill)) {
				return;
			}
		}
	}

	/**
	 * Compares the whole-number percentage with the option threshold: hp 30 of maxHp 120 gives 25,
	 * which triggers at a threshold of 30. Type 1 checks hp against soundVolume, type 2 checks mp
	 * against musicVolume, and any other type returns false.
	 */
	private boolean needsPotion(byte type) {
		if (type == 1) {
			if (hp * 100 / maxHp <= OptionsPanel.soundVolume) {
				return true;
			}
		} 
		else if (type == 2 && mp * 100 / maxMp <= OptionsPanel.musicVolume) {
			return true;
		}
		return false;
	}

	/**
	 * Scans inventory type-4 items of the given kind that still have a stack. toggleIndex 0 keeps
	 * the lowest sellPrice and 1 the highest; ties and any other toggle value keep the first one
	 * found. Returns null when none match.
	 */
	private static ItemEntry findPotion(byte potionKind) {
		ItemEntry potion = null;

		for (int i = 0; i < itemList.size(); i++) {
			ItemEntry item;
			if ((item = (ItemEntry) itemList.get(i)).type == 4 && potionKind == item.kind && item.stack > 0
					&& (potion == null || OptionsPanel.toggleIndex == 0 && item.sellPrice < potion.sellPrice
							|| OptionsPanel.toggleIndex == 1 && item.sellPrice > potion.sellPrice)) {
				potion = item;
			}
		}
		return potion;
	}

	/**
	 * Every 200th frame the bag is checked; at maxItems bagFull is set and nothing here clears it.
	 * While full, those frames only show the notice, and the other frames still pick up everything
	 * except kind 3.
	 */
	private void pickUpNearby() {
		if (GameState.frameCounter % 200 == 0) {
			if (bagFull) {
				HudPanel.setCenterNotice(Strings.inventoryFull, Fonts.red);
				return;
			}
			int itemCount;
			if ((itemCount = itemList.size()) >= maxItems) {
				bagFull = true;
			}
		}

		for (int i = 0; i < BattleScene.units.size(); i++) {
			Character actor;

			if ((actor = (Character) BattleScene.units.get(i)) != null && !actor.stunned) {
				boolean wanted = false;

				// Kinds 5 and 7 are always taken. Kind 4 follows selections[2] when debugColor is
				// 5, otherwise selections[1]: 0 takes all, 2 takes colour 4, 1 takes colour 6, and
				// 3 takes none. Kind 3 follows selections[0]: 0 takes all, 3 none, and otherwise
				// only debugColor above it, so setting 2 takes 3 but not 2.
				if (actor.kind != 5 && actor.kind != 7) {
					if (actor.kind == 4 || actor.kind == 3) {
						boolean accepted;

						if (actor.kind == 4) {
							if (actor.debugColor == 5) {
								accepted = ChoiceGridMenu.selections[2] == 0;
							} 
							else if (ChoiceGridMenu.selections[1] != 3) {
								if (ChoiceGridMenu.selections[1] == 0) {
									accepted = true;
								} 
								else if (actor.debugColor == 4 && ChoiceGridMenu.selections[1] == 2) {
									accepted = true;
								} 
								else if (actor.debugColor == 6 && ChoiceGridMenu.selections[1] == 1) {
									accepted = true;
								} 
								else {
									accepted = false;
								}
							} 
							else {
								accepted = false;
							}
						} 
						else if (actor.kind == 3 && !bagFull && ChoiceGridMenu.selections[0] != 3) {
							if (ChoiceGridMenu.selections[0] == 0) {
								accepted = true;
							} 
							else {
								accepted = actor.debugColor > ChoiceGridMenu.selections[0];
							}
						} 
						else {
							accepted = false;
						}

						if (accepted) {
							wanted = true;
						}
					}
				} 
				else {
					wanted = true;
				}

				// Marking the unit stunned stops the same pickup request from being sent again on
				// later frames.
				if (wanted && Character.distance(posX, posY, actor.posX, actor.posY) < sightRange) {
					PacketSender.getInstance().sendShortByteB(actor.typeId, actor.kind);
					actor.stunned = true;
				}
			}
		}
	}

	/**
	 * Lowers each counter still above -150 by the milliseconds since its timestamp, then moves the
	 * timestamp forward: remaining 500 with timestamp 1000 at frame time 1200 becomes 300.
	 * Counters at -150 or below are no longer updated.
	 */
	private static void tickCooldowns() {
		Enumeration enumeration = drawTimer.keys();

		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();

			DamageNumber counter;
			if ((counter = (DamageNumber) drawTimer.get(key)).remaining > -150) {
				counter.remaining = (int) (counter.remaining - (GameState.lastFrameTime - counter.timestamp));

				counter.timestamp = GameState.lastFrameTime;
			}
		}
	}

	/**
	 * Moves apart other units that stand still on their own mount and overlap this character's
	 * mount. One at least 48 pixels from home on either axis goes to a random nearby point; the
	 * rest go back home. Either way home becomes the current position.
	 */
	private void wanderCompanions() {
		mount.setLabelOffset(0, 0);

		for (int i = 0; i < BattleScene.units.size(); i++) {
			Character actor;

			if ((actor = (Character) BattleScene.units.get(i)) != this && actor.mount != null && actor.mount.typeId == actor.typeId
					&& actor.velocityX == 0 && actor.velocityY == 0) {
				actor.mount.setLabelOffset(0, 0);

				if (MathUtil.rectsOverlap(mount, actor.mount)) {
					if (MathUtil.abs(actor.homeX - actor.posX) >= 48 || MathUtil.abs(actor.homeY - actor.posY) >= 48) {
						int newX = 0;
						int newY = 0;

						// Tries up to four random offsets of 24 to 48 pixels and stops at the
						// first whose walk flag is not a unit direction; if all four fail, the
						// last candidate is used anyway.
						for (int attempt = 0; attempt < 4; attempt++) {
							newX = actor.posX + MathUtil.randomSigned(24, 48);
							newY = actor.posY + MathUtil.randomSigned(24, 48);

							int tile;
							if (!TileMap.isUnitDirection(tile = GameState.tileMap.getWalkFlag(newX, newY))) {
								break;
							}
						}

						actor.targetX = newX;
						actor.targetY = newY;
						actor.homeX = actor.posX;
						actor.homeY = actor.posY;
						continue;
					}
					actor.targetX = actor.homeX;
					actor.targetY = actor.homeY;
					actor.homeX = actor.posX;
					actor.homeY = actor.posY;
				}
			}
		}
	}

	/**
	 * Automatic roaming for path mode 3. It sends sendByteE(0) every 125th frame. On every 75th
	 * frame, or while not moving, there is a one-in-three chance of picking a new spawn spot and
	 * pathing there.
	 */
	public final void updateAutoMove() {
		if (GameState.player.leftBtn != GameState.player.cAutoButton
				|| GameState.player.rightBtn != GameState.player.infoButton) {
			GameState.player.leftBtn = GameState.player.cAutoButton;
			GameState.player.rightBtn = GameState.player.infoButton;
			centerBtn = null;
		}

		if (GameState.frameCounter % 125 == 0) {
			PacketSender.getInstance().sendByteE((byte) 0);
		}

		if ((GameState.frameCounter % 75 == 0 || !isMoving) && MathUtil.randomBelow(3) == 0 && state != 2) {
			// Setting the target to the current position makes the next update load the first path
			// step at once. As in every findPath call here, the destination tile comes first, then
			// the current tile, then the step limit.
			BattleScene.hero.targetX = BattleScene.hero.posX;
			BattleScene.hero.targetY = BattleScene.hero.posY;

			if (BattleScene.hero.path != null) {
				BattleScene.hero.targetIndex = 1;
			}

			// pick a spawn point other than the last one
			for (int attempt = 0; attempt < 10; attempt++) {
				int spawn;
				if ((spawn = MathUtil.randomBelow(TileMap.tileMatrix.length)) != lastSpawnIndex) {
					lastSpawnIndex = spawn;
					break;
				}
			}
			path = GameState.tileMap.findPath(TileMap.tileMatrix[lastSpawnIndex][0],
					TileMap.tileMatrix[lastSpawnIndex][1],
					BattleScene.hero.posX / TileMap.tileSize,
					BattleScene.hero.posY / TileMap.tileSize, 200, this);
			autoAttack = 0;
			isMoving = true;
		}

		// Auto-fight is switched on whenever no path is being walked.
		if (path == null) {
			setAutoAttack(true);
		}
	}

	/**
	 * Reads input outside path mode 3 and only when super.mode is 0. Movement needs an online,
	 * living character without a path and outside states 2, 3 and 4; skill, button and menu keys
	 * are read afterwards.
	 */
	public final void handleInput() {
		if (TileMap.pathMode != 3 && super.mode == 0) {
			if (!offline) {
				boolean busy = false;

				if (state != 4 && state != 2 && state != 3 && initialized && path == null && hp > 0) {
					velocityX = 0;
					velocityY = 0;

					// number each held direction key in the order it went down
					for (int i = 0; i < 4; i++) {
						if (GameState.isActionHeld(i)) {
							if (keyTimers[i] == -1) {
								keyTimers[i] = activeKey;
								activeKey++;
							}
						} 
						else {
							keyTimers[i] = -1;
						}
					}

					int priority = -1;
					int index = -1;

					for (int i = 0; i < keyTimers.length; i++) {
						if (keyTimers[i] > priority) {
							priority = keyTimers[i];
							index = i;
						}
					}

					if (index >= 0) {
						// Key 0 moves left and key 2 right, and both set moveDirection. Keys 1 and
						// 3 move up and down without changing it, using verticalSpeed on path mode
						// 4.
						switch (index) {
						case 0:
							state = 1;
							moveDirection = 0;
							velocityX = -speed;
							velocityY = 0;
							break;
						case 1:
							state = 1;
							if (TileMap.pathMode == 4)
								velocityY = -verticalSpeed;
							else
								velocityY = -speed;
							velocityX = 0;
							break;
						case 2:
							state = 1;
							moveDirection = 2;
							velocityX = speed;
							velocityY = 0;
							break;
						case 3:
							state = 1;
							if (TileMap.pathMode == 4)
								velocityY = verticalSpeed;
							else
								velocityY = speed;
							velocityX = 0;
							break;
						default:
							break;
						}
					} 
					else {
						activeKey = 0;
					}

					// Standing still counts the idle timer up unless it is -1 after a report.
					// Moving zeroes it and stops auto-fight, and the busy flag then drops the
					// chase AI.
					if (velocityX == 0 && velocityY == 0) {
						if (timer != -1) {
							timer++;
						}
					} 
					else {
						busy = true;
						timer = 0;
						setAutoAttack(false);
					}
				}

				if (busy)
					chaseAi = null;

				if (GameState.isSkillHeld(6) && BattleScene.target != null) {
					GameState.clearSkillKeys(6);

					// The same isCurrentWalkable check makes canAttack refuse every target.
					if (!GameState.tileMap.isCurrentWalkable()) {
						BattleScene.hud.onButton(2);
					}
				}

				if (GameState.isSkillHeld(8)) {
					GameState.clearSkillKeys(8);
					GameState.player.moreButton.onClick();
				}
			}

			// Skill keys 1, 3, 5, 7 and 9 map to slots 0 to 4; only the first held one is handled
			// per frame, and pressSkill resets input.
			if (GameState.isSkillHeld(1)) {
				pressSkill(0);
			} 
			else if (GameState.isSkillHeld(3)) {
				pressSkill(1);
			} 
			else if (GameState.isSkillHeld(5)) {
				pressSkill(2);
			} 
			else if (GameState.isSkillHeld(7)) {
				pressSkill(3);
			} 
			else if (GameState.isSkillHeld(9)) {
				pressSkill(4);
			}

			if (GameState.isSkillHeld(10)) {
				GameState.clearSkillKeys(10);
				GameState.player.closeButton.onClick();
			}

			// Keys 40 and 41, or 12 and 13 on touch screens, press the rest and back buttons; both
			// codes are cleared so one press is handled once.
			if (GameState.keyHeld[40] || GameState.hasTouch && GameState.keyHeld[12]) {
				GameState.clearHeldKey(40);
				GameState.clearHeldKey(12);
				GameState.player.restButton.onClick();
			}

			if (GameState.keyHeld[41] || GameState.hasTouch && GameState.keyHeld[13]) {
				GameState.clearHeldKey(41);
				GameState.clearHeldKey(13);
				GameState.player.backButton.onClick();
			}

			if (GameState.isSkillHeld(4)) {
				GameState.clearSkillKeys(4);

				if (GameState.hasTouch) {
					HudPanel.focusPlayer();
				} 
				else {
					openMenu((byte) 4);
				}
			}

			// Each shortcut clears its key and returns after opening the menu, so only one menu
			// opens per frame.
			if (GameState.hasKeyboardInput()) {
				if (GameState.isSkillHeld(11)) {
					GameState.clearSkillKeys(11);
					openMenu((byte) 11);
					return;
				}
				if (GameState.isSkillHeld(12)) {
					GameState.clearSkillKeys(12);
					openMenu((byte) 12);
					return;
				}
				if (GameState.isSkillHeld(13)) {
					GameState.clearSkillKeys(13);
					openMenu((byte) 13);
					return;
				}
				if (GameState.isSkillHeld(14)) {
					GameState.clearSkillKeys(14);
					openMenu((byte) 14);
					return;
				}
				if (GameState.isSkillHeld(16)) {
					GameState.clearSkillKeys(16);
					openMenu((byte) 16);
					return;
				}
				if (GameState.isSkillHeld(15)) {
					GameState.clearSkillKeys(15);
					GameState.player.shopButton.onClick();
				}
			}
		}
	}

	/**
	 * Notifies the server, shows the menu bar and clears idle and input state. Only if the menu
	 * bar then became the active stage is the cursor placed: 11 to 0, 16 to 1, 13 to 2, 14 to 3,
	 * 12 to 4, and 4 to 5 only when it has six items.
	 */
	private void openMenu(byte type) {
		PacketSender.getInstance().sendEmptyI();

		GameState.townMenu.setMode((byte) 0);

		GameState.menuBar.showFrom(GameState.player);
		resetIdle();

		GameState.resetInput();

		if (GameState.stage == GameState.menuBar) {
			if (type == 11) {
				GameState.menuBar.cursor = 0;
			} else if (type == 12) {
				GameState.menuBar.cursor = 4;
			} else if (type == 13) {
				GameState.menuBar.cursor = 2;
			} else if (type == 14) {
				GameState.menuBar.cursor = 3;
			} else if (type == 16) {
				GameState.menuBar.cursor = 1;
			} else if (type == 4 && GameState.menuBar.items.size() == 6) {
				GameState.menuBar.cursor = 5;
			}

			GameState.menuBar.open();
			GameState.menuBar.selectedItem.refresh();
		}
	}

	/**
	 * Drops the target when it is a downed monster (kind 1 in state 4 or knocked back) or more
	 * than sightRange + 60 away. Then, outside states 2 and 4 and with no target, it picks the
	 * best unit in range.
	 */
	public final void autoSelectTarget(boolean skipNpcs) {
		if (BattleScene.target != null
				&& (BattleScene.target.kind == 1 && (BattleScene.target.state == 4 || BattleScene.target.knockbackDone)
						|| Character.distance(BattleScene.target.posX, BattleScene.target.posY, posX, posY) > sightRange + 60)) {
			BattleScene.target = null;
			GameState.player.centerBtn = null;

			if (HudPanel.targetPicked)
				HudPanel.targetPicked = false;
		}

		if (state != 2 && state != 4) {
			if (BattleScene.target == null) {
				int playerCount = BattleScene.units.size();

				// The cursor is pulled back into range when the unit list has shrunk.
				if (targetCursor > playerCount - 1) {
					targetCursor = playerCount - 1;
				}
				int bestDist = 1000;
				int bestPriority = -1;
				Character targetActor = null;

				for (int i = 0; i < playerCount; i++) {
					Character actor;
					int dist;

					if ((dist = Character.distance((actor = (Character) BattleScene.units.get((i + targetCursor) % playerCount)).posX,
							actor.posY, posX, posY)) <= sightRange) {
						byte actorKind = actor.kind;
						int priority = -1;

						// Kind 2 ranks 3, kinds 3 and 4 rank 2, monsters 1 and kind 0 ranks 0.
						// Higher rank wins at any distance and equal rank needs a shorter one, so
						// with skipNpcs false a kind-2 unit at 130 beats a monster at 50. Other
						// kinds rank -1 and win only when nothing else in range is selectable.
						switch (actorKind) {
						case 0:
							priority = 0;
							break;
						case 1:
							priority = 1;
							break;
						case 2:
							priority = 3;
							break;
						case 3:
						case 4:
							priority = 2;
							break;
						default:
							break;
						}

						if (priority >= bestPriority && !isIgnored(actor) && (actor.kind != 2 || !skipNpcs)
								&& (dist < bestDist || priority > bestPriority)) {
							targetActor = actor;
							bestDist = dist;
							targetCursor = i;
							bestPriority = priority;
						}
					}
				}

				if (targetActor != null) {
					BattleScene.target = targetActor;

					if (!GameState.hasTouch) {
						GameState.player.centerBtn = BattleScene.target.getButton();
					}
				}
			}
		}
	}

	/**
	 * Returns false, meaning selectable, only for a unit that is not the hero, not removed, not
	 * the current target and not kind 10. It must also be up (not state 4 and not knocked back)
	 * unless it is kind 0, which stays selectable when down.
	 */
	private static boolean isIgnored(Character actor) {
		if (actor != BattleScene.hero
				&& (actor.state != 4 && !actor.knockbackDone || actor.kind == 0)
				&& !actor.removed
				&& (BattleScene.target == null || actor != BattleScene.target)
				&& actor.kind != 10) {
			return false;
		}
		return true;
	}

	/**
	 * Moves to the next selectable unit in range after the current target and wraps round to the
	 * start. With combatMode 0, kind-0 units after the current target are tried first, and the
	 * later passes skip kind 0. Auto-fight is always switched off.
	 */
	public final void cycleTarget() {
		setAutoAttack(false);

		if (state == 2) {
			return;
		}

		int startIndex = -1;

		if (BattleScene.target != null) {
			for (int i = 0; i < BattleScene.units.size(); i++) {
				Character c;

				if ((c = (Character) BattleScene.units.get(i)) == BattleScene.target) {
					startIndex = i;
					break;
				}
			}
		}

		if (combatMode == 0) {
			if (startIndex >= 0) {
				for (int i = startIndex; i < BattleScene.units.size(); i++) {
					Character actor;

					if ((actor = (Character) BattleScene.units.get(i)).kind == 0 && !isIgnored(actor)
							&& Character.distance(actor.posX, actor.posY, posX, posY) < sightRange) {
						BattleScene.target = actor;

						if (!GameState.hasTouch) {
							GameState.player.centerBtn = BattleScene.target.getButton();
						}
						return;
					}
				}
			}
			else {
				// With no current target, the start index becomes the list size so only the
				// wrap-around pass runs, over the whole list.
				startIndex = BattleScene.units.size();
			}
		}

		if (startIndex >= 0) {
			for (int i = startIndex; i < BattleScene.units.size(); i++) {
				Character actor;

				if (!isIgnored(actor = (Character) BattleScene.units.get(i)) && (combatMode != 0 || actor.kind != 0)
						&& Character.distance(actor.posX, actor.posY, posX, posY) < sightRange) {
					BattleScene.target = actor;

					if (!GameState.hasTouch) {
						GameState.player.centerBtn = BattleScene.target.getButton();
					}
					return;
				}
			}
		}
		else {
			startIndex = BattleScene.units.size();
		}

		for (int i = 0; i < startIndex; i++) {
			Character actor;

			if (!isIgnored(actor = (Character) BattleScene.units.get(i)) && (combatMode != 0 || actor.kind != 0)
					&& Character.distance(actor.posX, actor.posY, posX, posY) < sightRange) {
				BattleScene.target = actor;

				if (!GameState.hasTouch) {
					GameState.player.centerBtn = BattleScene.target.getButton();
				}
				return;
			}
		}
	}

	/**
	 * Offline, the key goes straight to the server. Online and alive outside states 2 and 4, an
	 * item slot is used directly. A support skill of grade 1 or 2, or grade 3 against an
	 * attackable target, is cast at once; anything else is handed to the target's setAction.
	 */
	public final void pressSkill(int keyId) {
		GameState.resetInput();

		if (offline) {
			Particle press;
			(press = new Particle()).key = keyId;
			boltQueue.add(press);

			if (boltQueue.size() > 4) {
				boltQueue.remove(0);
			}

			PacketSender.getInstance().sendByteK((byte) keyId);
			return;
		}

		if (state != 2 && state != 4 && hp > 0) {
			CursorState slot;

			if ((slot = debuffTimer[keyMode][keyId]).entity != null) {
				slot.entity.onSelected();
				return;
			}

			if (slot.selected != null && slot.selected.enabled && !GameState.tileMap.isCurrentWalkable()) {
				Item2 skill;
				boolean selfCast;

				// support skills go off at once when aimed at self or at an attackable target
				if ((skill = Item2.findById(debuffTimer[keyMode][keyId].selected.itemId)).type2 == 2) {
					if (skill.grade == 1 || skill.grade == 2) {
						selfCast = true;
					} 
					else if (skill.grade == 3) {
						selfCast = canAttack(BattleScene.target);
					} 
					else {
						selfCast = false;
					}
				} 
				else {
					selfCast = false;
				}

				if (selfCast) {
					useSlot(keyId);
					return;
				}
			}

			if (BattleScene.target != null) {
				BattleScene.target.setAction(keyId);
			}
		}
	}

	/**
	 * Uses the first slot that is ready and affordable, checked in the order 2, 0, 1, 3, 4.
	 */
	public final void useFirstSkill() {
		if (state != 4 && hp > 0) {
			for (int i = 0; i < debuffTimer[0].length; i++) {
				int nextKey = i;

				if (i == 0) {
					nextKey = 2;
				} 
				else if (i <= 2) {
					nextKey = i - 1;
				}

				CursorState slot;
				Item2 skill;
				DamageNumber cooldown;

				if ((slot = debuffTimer[keyMode][nextKey]).selected != null
						&& (cooldown = DamageNumber.getPooled((skill = Item2.findById(slot.selected.itemId)).price)).isExpired()
						&& mp >= scaledCost(skill.defense)) {
					useSlot(nextKey);
					return;
				}
			}
		}
	}

	/**
	 * Validates and starts one skill, returning true when a ChaseAi was created. Auto-fight is
	 * switched on before any check, so it stays on even when the skill fails. item.price is used
	 * as the cooldown id and item.defense as the mana cost.
	 */
	private boolean useSkill(Item2 item) {
		if (item == null) {
			return false;
		}

		setAutoAttack(true);
		DamageNumber cooldown;

		if (!(cooldown = DamageNumber.getPooled(item.price)).isExpired()) {
			return false;
		}

		// Skills with type2 1 are refused on path mode 4, and skills with type2 4 everywhere else.
		if (TileMap.pathMode == 4 && item.type2 == 1 || TileMap.pathMode != 4 && item.type2 == 4) {
			HudPanel.setCenterNotice(Strings.skillNotHere, Fonts.red);
			return false;
		}

		if (mp < scaledCost(item.defense)) {
			HudPanel.setCenterNotice(Strings.notEnoughEnergy, Fonts.red);
			return false;
		}

		boolean flag = false;

		// Any attachment of type 1 or 5 blocks casting without a notice.
		for (int i = 0; i < attachments.size(); i++) {
			Attachment effect;

			if ((effect = (Attachment) attachments.get(i)).type == 1 || effect.type == 5) {
				flag = true;
				break;
			}
		}

		if (flag) {
			return false;
		}

		new ActorList();
		ActorList targets = new ActorList();

		// An attack needs a target and adds up to item.count targets in all, taking units of the
		// target's kind within 120 pixels of it that can be attacked. A support skill targets the
		// caster for grade 1 or 2, and the target for grade 3, or for grade 2 when the target is
		// kind 0.
		if (item.type2 != 2) {
			if (BattleScene.target == null) {
				return false;
			}
			targets.add(new SpawnEntry(BattleScene.target.typeId, BattleScene.target.kind));
			byte targetKind = BattleScene.target.kind;

			for (int i = 0; i < BattleScene.units.size() && targets.size() < item.count; i++) {
				Character actor;

				if ((actor = (Character) BattleScene.units.get(i)).kind == targetKind && actor != BattleScene.target && canAttack(actor)
						&& Character.distance(BattleScene.target.posX, BattleScene.target.posY, actor.posX, actor.posY) <= 120) {
					targets.add(new SpawnEntry(actor.typeId, targetKind));
				}
			}
		} 
		else {
			if (item.grade == 1 || item.grade == 2 || item.grade == 2) {
				targets.add(new SpawnEntry(typeId, kind));
			}
			if (BattleScene.target != null && (item.grade == 2 && BattleScene.target.kind == 0 || item.grade == 3)) {
				targets.add(new SpawnEntry(BattleScene.target.typeId, BattleScene.target.kind));
			}
		}

		// On path mode 3, each target's entry stores a tenth of its maxHp and its hp less that
		// tenth: maxHp 500 and hp 300 give 50 and 250.
		if (TileMap.pathMode == 3) {
			for (int i = 0; i < targets.size(); i++) {
				SpawnEntry entry;
				Character actor;

				if ((actor = Character.find((int) (entry = (SpawnEntry) targets.get(i)).kind, entry.rank)) != null) {
					entry.setPosition(actor.maxHp / 10, actor.hp - actor.maxHp / 10);
				}
			}
		}

		ItemData data;

		if (item == null) {
			data = null;
		} 
		else {
			ItemData created = new ItemData(item.iconId, item.price);

			if (item.type2 == 2) {
				created.setEffect((byte) 1, (short) 46, (short) 0);
			}
			created.range = item.requiredLevel;
			created.duration = item.expiry;
			created.cooldownId = item.price;
			created.manaCost = item.defense;
			created.damage = item.power2;
			created.element = item.rarity3;
			data = created;
		}

		// Fails when no target was collected. With effect 8 the new chase AI is marked done after
		// its first pursue, so update drops it on the next pass.
		if (data != null && targets.size() != 0) {
			if (item.type2 == 1 || item.type2 == 4) {
				lockedEnemy = BattleScene.target;
			}
			chaseAi = new ChaseAi(this, targets, data);

			chaseAi.pursue();

			if (hasEffect((short) 8)) {
				chaseAi.done = true;
			}

			return true;
		}
		return false;
	}

	/**
	 * Adds manaCostRate parts per thousand, rounded toward zero: cost 40 at rate 250 gives 40 +
	 * 10000 / 1000 = 50.
	 */
	private static int scaledCost(int cost) {
		return cost + cost * manaCostRate / 1000;
	}

	/**
	 * Does nothing for a slot without a skill; item slots are handled by pressSkill.
	 */
	public final void useSlot(int type) {
		CursorState itemEntry;

		if ((itemEntry = debuffTimer[keyMode][type]).selected == null) {
			return;
		}

		useSkill(Item2.findById(itemEntry.selected.itemId));
	}

	/**
	 * Sets the soft buttons for the current situation. In battle mode 0, on the player stage: path
	 * mode 3 gets auto and info, state 4 gets retry (left with keys, centre on touch), and
	 * otherwise rest and back with keys, or the centre retry is cleared on touch. Battle mode 1
	 * gets more and help with no centre button.
	 */
	private void updateSoftKeys() {
		if (BattleScene.battleMode == 0) {
			if (GameState.stage == GameState.player) {
				if (TileMap.pathMode == 3) {
					if (GameState.player.leftBtn != GameState.player.cAutoButton
							|| GameState.player.rightBtn != GameState.player.infoButton) {
						GameState.player.leftBtn = GameState.player.cAutoButton;
						GameState.player.rightBtn = GameState.player.infoButton;
						centerBtn = null;
						return;
					}
				} 
				else if (state == 4) {
					if (TileMap.pathMode == 1) {
						if (!GameState.hasTouch) {
							if (GameState.player.leftBtn != GameState.player.retryButton) {
								GameState.player.leftBtn = GameState.player.retryButton;
								return;
							}
						} 
						else if (GameState.player.centerBtn != GameState.player.retryButton) {
							GameState.player.centerBtn = GameState.player.retryButton;
							GameState.player.retryButton = PanelSkin.placeButton(GameState.player.retryButton, 0);
							return;
						}
					} 
					else if (!GameState.hasTouch) {
						if (GameState.player.leftBtn != GameState.player.retryButton) {
							GameState.player.leftBtn = GameState.player.retryButton;
							return;
						}
					} 
					else if (GameState.player.centerBtn != GameState.player.retryButton) {
						GameState.player.centerBtn = GameState.player.retryButton;
						GameState.player.retryButton = PanelSkin.placeButton(GameState.player.retryButton, 0);
						return;
					}
				} 
				else if (!GameState.hasTouch) {
					if (GameState.player.leftBtn != GameState.player.restButton) {
						GameState.player.leftBtn = GameState.player.restButton;
					}

					if (GameState.player.rightBtn != GameState.player.backButton) {
						GameState.player.rightBtn = GameState.player.backButton;
						return;
					}
				} 
				else if (GameState.player.centerBtn == GameState.player.retryButton
						|| GameState.player.centerBtn == GameState.player.retryButton) {
					GameState.player.centerBtn = null;
					return;
				}
			}
		} 
		else if (BattleScene.battleMode == 1) {
			if (GameState.player.leftBtn != GameState.player.moreButton2) {
				GameState.player.leftBtn = GameState.player.moreButton2;
			}

			if (GameState.player.rightBtn != GameState.player.helpButton) {
				GameState.player.rightBtn = GameState.player.helpButton;
			}
			if (GameState.player.centerBtn != null) {
				GameState.player.centerBtn = null;
			}
		}
	}

	/**
	 * Checks in order. Null, immovable, state-4 units, and any unit while isCurrentWalkable, are
	 * refused. Monsters are allowed and kind 2 refused. Then team rules apply, then a negative
	 * level is refused. Finally combat modes decide: if either side is 0 or the unit is 1, the
	 * attack is allowed.
	 */
	public final boolean canAttack(Character actor) {
		if (actor != null && !actor.isImmovable() && actor.state != 4) {
			if (GameState.tileMap.isCurrentWalkable()) {
				return false;
			}

			if (actor.kind == 1) {
				return true;
			}
			if (actor.kind == 2) {
				return false;
			}

			// Team -1 means no team. A unit on this team and linked to this typeId is refused;
			// teams 0 and 1 may hit team 2, and team 2 may hit any unit that has a team.
			if (team != -1) {
				if (actor.team == team && actor.linkId == typeId) {
					return false;
				}
				if ((team == 0 || team == 1) && actor.team == 2) {
					return true;
				}
				if (team == 2 && actor.team != -1) {
					return true;
				}
			}

			if (actor.level < 0) {
				return false;
			}
			if (combatMode == 0) {
				return true;
			}
			if (actor.combatMode == 0) {
				return true;
			}
			if (actor.combatMode == 1) {
				return true;
			}
			// Modes 2 and 3 hit any unit with a mode of 0 or more. Mode 4 and above hits units
			// with a different non-negative mode whose tier is not 2 or 3: mode 4 against mode 5
			// at tier 1 is allowed, against mode 4 it is not. Mode 1 hits only party members.
			if (combatMode != 3 && combatMode != 2 || actor.combatMode < 0) {
				if (combatMode >= 4 && actor.combatMode >= 0 && actor.combatMode != combatMode && actor.tier != 2 && actor.tier != 3) {
					return true;
				}
				if (combatMode == 1) {
					for (int i = 0; i < partyMembers.length; i++) {
						if (actor.typeId == partyMembers[i])
							return true;
					}
					return false;
				}
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Applies a finished skill: counts quest kills, hands the targets to a waiting effect the hero
	 * owns, then resolves the result. A single-shot auto-fight is switched off.
	 */
	public final void receiveSkill(ItemData data, ActorList targets) {
		if (autoAttack == 2) {
			setAutoAttack(false);
		}

		if (targets != null) {
			SpawnEntry entry;

			// Only the leading entries of rank 1 are checked; the loop stops at the first entry of
			// any other rank. An entry with posY at 0 or below counts as a kill.
			for (int i = 0; i < targets.size() && (entry = (SpawnEntry) targets.get(i)).rank == 1; i++) {
				if (entry.posY <= 0) {
					// a killed monster counts towards the first matching quest goal
					try {
						short monsterId;
						Monster monster;

						if ((monster = (Monster) Character.find(monsterId = entry.kind, (byte) 1)) != null) {
							Message quest = null;
							boolean done = false;

							// Among role-1 quests with an unfinished kill goal for this monster's
							// typeId3, a later quest replaces the chosen one when its category is
							// the same or lower. A category-1 match ends the search at once. One
							// goal of the chosen quest then goes up by one.
							for (int j = 0; j < Player.questList.size() && !done; j++) {
								Message candidate;

								if ((candidate = (Message) Player.questList.get(j)).role == 1
										&& (quest == null || quest.category >= candidate.category)) {
									for (int n = 0; n < candidate.buffer.size(); n++) {
										ItemSlot goal;

										if ((goal = (ItemSlot) candidate.buffer.get(n)).kind == 1
												&& goal.itemId == monster.typeId3 && goal.level < goal.count) {
											quest = candidate;

											if (candidate.category == 1) {
												done = true;
											}
											break;
										}
									}
								}
							}

							if (quest != null) {
								for (int j = 0; j < quest.buffer.size(); j++) {
									ItemSlot goal;

									if ((goal = (ItemSlot) quest.buffer.get(j)).kind == 1
											&& goal.itemId == monster.typeId3 && goal.level < goal.count) {
										goal.level++;
										break;
									}
								}
							}
						}
					} catch (Exception e) {}
				}
			}
		}

		boolean unclaimed = true;
		int i = 0;

		// The first effect in state 0 that is not dead or finished, whose alpha matches data.id,
		// whose scratch is -1 and whose owner is the hero takes the targets and is marked dead. If
		// none matches, unclaimed stays true for SkillResolver.
		while (i < BattleScene.actors.size()) {
			Actor effect;

			if ((effect = (Actor) BattleScene.actors.get(i)).state != 0 || effect.dead || effect.finished
					|| effect.alpha != data.id || effect.scratch != -1 || effect.owner == null
					|| effect.owner != BattleScene.hero) {
				i++;
				continue;
			}
			effect.attach(targets);
			effect.paused = false;
			effect.dead = true;
			unclaimed = false;
			break;
		}
		SkillResolver.apply(targets, this, unclaimed);
	}

	/**
	 * Skill data takes precedence over an item. The binding is saved at once, and the menu is
	 * refreshed except on path mode 4.
	 */
	public static void assignSlot(int slot, ItemData data, ItemEntry item) {
		if (data != null) {
			debuffTimer[keyMode][slot].setSlot(data, data.level);
		} 
		else if (item != null) {
			debuffTimer[keyMode][slot].setEntity(item);
		}
		DataFiles.saveKeys();

		if (TileMap.pathMode != 4) {
			GameState.menuBar.selectedItem.refresh();
		}
	}

	/**
	 * Unless fixed, effect 8 on the hero lengthens the cooldown by half and cooldownReduction then
	 * shortens it: 4000 becomes 6000, then 5400 at a reduction of 100. Any result under 1000 ms is
	 * raised to 1000.
	 */
	public static void startCooldown(int cooldownId, int duration, boolean fixed) {
		DamageNumber cooldown = DamageNumber.getPooled(cooldownId);

		if (!fixed) {
			if (BattleScene.hero.hasEffect((short) 8)) {
				duration += duration / 2;
			}
			duration -= duration * cooldownReduction / 1000;
		}

		if (duration < 1000) {
			duration = 1000;
		}
		cooldown.timestamp = GameState.lastFrameTime;
		cooldown.remaining = duration;
		cooldown.duration = duration;
	}

	public final void spendMana(int cost) {
		mp -= scaledCost(cost);
	}

	/**
	 * Side 0 matches every hero; any other side must equal the hero's hairStyle.
	 */
	public static boolean isSameSide(byte side) {
		if (BattleScene.hero.hairStyle != side && side != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Runs on every 5th frame, more than 1000 ms after the last attack and only without a chase
	 * AI. It keeps the character near its anchor, finds a monster when needed, and fires the next
	 * ready attack slot.
	 */
	private void autoFight(boolean singleShot) {
		if (GameState.frameCounter % 5 == 0 && GameState.lastFrameTime - lastAttackTime > 1000L && chaseAi == null) {
			if (returning) {
				if (Character.distance(posX, posY, lastMoveX, lastMoveY) <= TileMap.tileSize << 1) {
					returning = false;
				}

				if (path == null && state == 0) {
					BattleScene.hero.targetX = BattleScene.hero.posX;
					BattleScene.hero.targetY = BattleScene.hero.posY;
					// Paths back to the anchor with a limit of 80 steps and drops any longer path.
					path = GameState.tileMap.findPath(lastMoveX / TileMap.tileSize, lastMoveY / TileMap.tileSize,
							posX / TileMap.tileSize, posY / TileMap.tileSize, 80, this);

					if (path != null && path.length > 80) {
						path = null;
					}
				}
			} 
			else if (lockedEnemy == null || BattleScene.target == null || lockedEnemy != BattleScene.target) {
				// head back to the anchor when drifting too far from it
				if ((anchorDistance = Character.distance(posX, posY, lastMoveX, lastMoveY)) <= chaseRange + 200) {
					if (anchorDistance > chaseRange + 100
							&& (BattleScene.target == null || BattleScene.target.hp > BattleScene.target.maxHp / 10 || BattleScene.target.aggro == 0)) {
						returning = true;
					} 
					else if (anchorDistance > chaseRange
							&& (BattleScene.target == null || BattleScene.target.hp > BattleScene.target.maxHp - BattleScene.target.maxHp / 20
									|| BattleScene.target.aggro == 0)) {
						returning = true;
					}
				} 
				else {
					returning = true;
				}
			}

			// Returning gives up after more than 200 checks, about a thousand frames at one check
			// per five.
			if (returning) {
				returnTicks++;

				if (returnTicks > 200) {
					returning = false;
				}
				return;
			}
			returnTicks = 0;

			Character target;

			// A kind-0 target is kept while it can be attacked; otherwise auto-fight is switched
			// off.
			if ((target = BattleScene.target) != null && target.kind == 0 && (lockedEnemy == null || lockedEnemy.kind == 0)) {
				if (!canAttack(target)) {
					autoAttack = 0;
					return;
				}
			} 
			else {
				// A missing, immovable, downed or non-monster target is replaced by the nearest
				// live, unstunned monster within sightRange * 3 / 2, which is marked with effect
				// 24.
				if (target == null || target.isImmovable() || target.kind != 1 || target.knockbackDone || target.hp <= 0) {
					int bestDist = sightRange * 3 / 2;
					Character nearest = null;

					for (int i = 0; i < BattleScene.units.size(); i++) {
						Character actor;
						int dist;

						if ((actor = (Character) BattleScene.units.get(i)) != null && actor.state != 4 && !actor.stunned
								&& actor.kind != 10 && actor.kind == 1
								&& (dist = Character.distance(posX, posY, actor.posX, actor.posY)) < bestDist) {
							bestDist = dist;
							nearest = actor;
						}
					}

					if (nearest != null) {
						BattleScene.target = nearest;
						noTargetTicks = 0;
					} 
					else {
						noTargetTicks++;
					}

					if (BattleScene.target != null) {
						if (BattleScene.target.kind != 1) {
							return;
						}
						BattleScene.spawnEffect((short) 24, 0, BattleScene.target.posX, BattleScene.target.posY, BattleScene.target.typeId,
								BattleScene.target.kind, (byte) 0, null);
						HudPanel.targetPicked = true;
					}
				}

				Character current;

				if ((current = BattleScene.target) == null || current.kind != 1) {
					return;
				}
			}

			int length = debuffTimer[0].length;

			// Tries slots round robin from nextSkillSlot and skips support skills. With 5 slots
			// and a start of 3 it tries 3, 4, 0, 1, 2; using slot 4 sets the next start to 5,
			// which wraps to 0. Single-shot mode tries only the start slot and then moves the
			// start to 2.
			for (int i = 0; i < length; i++) {
				int slotIndex = (i + nextSkillSlot) % length;

				if (singleShot) {
					slotIndex = nextSkillSlot % length;
					nextSkillSlot = 2;
				}

				CursorState slot;
				Item2 skill;

				if ((slot = debuffTimer[keyMode][slotIndex]).selected != null
						&& (skill = Item2.findById(slot.selected.itemId)) != null
						&& DamageNumber.getPooled(skill.price).isExpired() && skill.type2 != 2
						&& scaledCost(skill.defense) <= mp) {
					BattleScene.target.setAction(slotIndex);
					lastAttackTime = GameState.lastFrameTime;

					if (!singleShot) {
						nextSkillSlot = slotIndex + 1;
					}
					return;
				}

				if (singleShot) {
					return;
				}
			}
		}
	}

	/**
	 * The anchor is recorded only when the level actually changes, so repeated enabling keeps the
	 * first anchor.
	 */
	public static void setAutoAttack(boolean enable) {
		if (enable) {
			if (autoAttack != attackLevel) {
				autoAttack = attackLevel;
				lastMoveX = BattleScene.hero.posX;
				lastMoveY = BattleScene.hero.posY;
			}
		} 
		else if (autoAttack > 0) {
			autoAttack = 0;
		}
	}

	private boolean hasEffect(short type) {
		for (int i = 0; i < attachments.size(); i++) {
			Attachment effect;
			if ((effect = (Attachment) attachments.get(i)).type == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Attachment types 1 and 8 both count as frozen.
	 */
	private boolean isFrozen() {
		for (int i = 0; i < attachments.size(); i++) {
			Attachment effect;
			if ((effect = (Attachment) attachments.get(i)).type == 1 || effect.type == 8) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets targetX and targetY to the current position so the next update loads the first path
	 * step. Mode 1 aims 24 pixels left and 24 below home, mode 3 24 left and 48 above, and each
	 * tries the spot 24 right of home next. If neither gives a path of 20 steps or fewer, the
	 * character is moved to the first spot directly.
	 */
	public final void setTargetFromMode() {
		targetX = posX;
		targetY = posY;

		if (super.mode == 1) {
			int x = homeX - 24;
			int y = homeY + 24;

			path = GameState.tileMap.findPath(x / TileMap.tileSize, y / TileMap.tileSize,
					posX / TileMap.tileSize, posY / TileMap.tileSize, 20, this);

			if (path == null || path.length > 20) {
				int altX = homeX + 24;
				int altY = homeY + 24;

				path = GameState.tileMap.findPath(altX / TileMap.tileSize, altY / TileMap.tileSize,
						posX / TileMap.tileSize, posY / TileMap.tileSize, 20, this);
			}

			if (path == null || path.length > 20) {
				path = null;
				posX = homeX - 24;
				posY = homeY + 24;
				return;
			}
		} 
		else if (super.mode == 3) {
			int x = homeX - 24;
			int y = homeY - 48;

			path = GameState.tileMap.findPath(x / TileMap.tileSize, y / TileMap.tileSize,
					posX / TileMap.tileSize, posY / TileMap.tileSize, 20, this);

			if (path == null || path.length > 20) {
				int altX = homeX + 24;
				int altY = homeY - 48;

				path = GameState.tileMap.findPath(altX / TileMap.tileSize, altY / TileMap.tileSize,
						posX / TileMap.tileSize, posY / TileMap.tileSize, 20, this);
			}

			if (path == null || path.length > 20) {
				path = null;
				posX = homeX - 24;
				posY = homeY - 48;
			}
		}
	}

	/**
	 * Paths home within 20 steps, starting the hero at entry 1. Without such a path the character
	 * is moved to home directly.
	 */
	public final void resetTarget2() {
		targetX = posX;
		targetY = posY;

		int x = homeX;
		int y = homeY;

		path = GameState.tileMap.findPath(x / TileMap.tileSize, y / TileMap.tileSize,
				posX / TileMap.tileSize, posY / TileMap.tileSize, 20, this);

		BattleScene.hero.targetIndex = 1;

		if (path == null || path.length > 20) {
			path = null;
			posX = homeX;
			posY = homeY;
		}
	}

	/**
	 * While a packet menu is open the camera is moved to its own position without the last flag;
	 * otherwise its follow target is set there. In both cases clickState is reset.
	 */
	public final void finish() {
		if (PacketHandler.menuOpen) {
			GameScreen2.instance.moveTo(GameScreen2.instance.posX, GameScreen2.instance.posY, false);
		} else {
			GameScreen2.instance.setTarget(GameScreen2.instance.posX, GameScreen2.instance.posY);
		}
		clickState = 0;
	}

	/**
	 * Paths to the tile holding the point within 30 steps. There is no fallback, so path may be
	 * null after this call.
	 */
	public final void setDestination(int px, int py) {
		targetX = posX;
		targetY = posY;
		path = GameState.tileMap.findPath(px / TileMap.tileSize, py / TileMap.tileSize,
				posX / TileMap.tileSize, posY / TileMap.tileSize, 30, this);

		BattleScene.hero.targetIndex = 1;
	}

	/**
	 * Sends each type-7 inventory item with list code 1, one packet per item.
	 */
	public static void sendInventoryTickets(byte id) {
		for (int i = 0; i < itemList.size(); i++) {
			ItemEntry item;

			if ((item = (ItemEntry) itemList.get(i)).type == 7) {
				PacketSender.getInstance().sendByteShortByteInt((byte) 1, item.typeId, item.type, item.stack);
			}
		}
	}

	/**
	 * Same as the inventory version for the store, with list code 2.
	 */
	public static void sendStoreTickets(byte id) {
		for (int i = 0; i < storeList.size(); i++) {
			ItemEntry item;

			if ((item = (ItemEntry) storeList.get(i)).type == 7) {
				PacketSender.getInstance().sendByteShortByteInt((byte) 2, item.typeId, item.type, item.stack);
			}
		}
	}

	/**
	 * Forgets the press order of the direction keys, then runs the base reset.
	 */
	public final void resetIdle() {
		keyTimers = new int[] { -1, -1, -1, -1 };
		super.resetIdle();
	}

	/**
	 * Wraps frameIndex back to 0 past the last idle frame; offline always shows frame 0.
	 */
	public final void updateIdle() {
		if (frameIndex > idleFrames.length - 1) {
			frameIndex = 0;
		}

		if (offline) {
			frameIndex = 0;
		}

		frame = idleFrames[frameIndex];
	}

	/**
	 * Must be called after changing either bonus, since startCooldown reads only the sum.
	 */
	public static void updateCooldownReduction() {
		cooldownReduction = (short) (cooldownBonusB + cooldownBonusA);
	}

	/**
	 * Takes one second off once more than 1000 ms has passed, and moves the start forward by 1000
	 * so leftover time carries over. From a start of 0, calls at 1500 and 2001 each take one off;
	 * at most one second is taken per call.
	 */
	public final void checkSafeTime() {
		int elapsed;

		if (safeSeconds > 0 && (elapsed = (int) (GameState.lastFrameTime - safeStartTime)) > 1000) {
			safeSeconds--;
			safeStartTime += 1000L;
		}
	}

	/**
	 * Applies an effect to the character itself through receiveSkill, stopping any running chase
	 * first; the entry carries the current hp and an id of -1.
	 */
	public final void triggerSkill(byte category, short effectId, short value) {
		if (chaseAi != null) {
			chaseAi.done = true;
		}

		ActorList g = new ActorList();
		SpawnEntry entry;

		(entry = new SpawnEntry(typeId, kind)).setPosition(0, hp);

		g.add(entry);

		ItemData data;
		(data = new ItemData((short) -1, effectId)).setEffect(category, effectId, value);

		receiveSkill(data, g);
	}

	/**
	 * Resets the static fields to zero, null or false, including several that cinitclone gives
	 * non-zero defaults, such as sightRange. The fields declared after this method, such as
	 * trashList, are left as they are.
	 */
	public static void clears() {
		initialized = false;
		offline = false;
		autoAttack = 0;
		keyMode = 0;
		autoTakePet = 0;
		attackLevel = 0;
		autoRevive = 0;
		lastChoice = 0;
		sightRange = 0;
		rangeBonus = 0;
		statPoints = 0;
		stateFlags = 0;
		itemList = null;
		storeList = null;
		crewStore = null;
		partyList = null;
		partyMembers = null;
		pendingPartyMembers = null;
		skillKeys = null;
		skillLevels = null;
		debuffTimer = null;
		drawTimer = null;
		potentialStats = null;
		pathCosts = null;
		listA = null;
		questList = null;
		boltQueue = null;
		markFailed = 0;
		friendCount = 0;
		friendName = null;
		redTimerActive = false;
		blueTimerActive = false;
		showFlag = 0;
		showFlag2 = 0;
		cellQueueHead = null;
		cellQueueNext = null;
		lastSpawnIndex = 0;
		maxItems = 0;
		retryLimit = 0;
		selectedId = 0;
		selectedIndex = 0;
		checksum = 0;
		mapIndex = 0;
		reviveFlag = 0;
		spellEffect = 0;
		chainCount = 0;
		gemNumber = 0;
		markedNames = null;
		friendList = null;
		noticeList = null;
		twoTone = false;
		frameCounter = 0;
		tables = null;
		clients = null;
		autoHeal = false;
		autoPickup = false;
		autoLoot = false;
		lastMoveX = 0;
		lastMoveY = 0;
		returning = false;
		chaseRange = 0;
		cooldownBonusA = 0;
		cooldownBonusB = 0;
		cooldownReduction = 0;
		reviveTimer = 0;
		manaCostRate = 0;
		laneChangeRequested = false;
		raceStage = 0;
		bagFull = false;
		nextSkillSlot = 0;
		anchorDistance = 0;
		displayedExp = 0L;
		expStep = 0L;
	}

	public static byte clanRole;

	public static boolean hasUsableItem;
	public static ActorList trashList = new ActorList();
	public static short playerTypeId;
	public static byte rankA;
	public static byte rankB;
	public static byte flagA;
	public static byte flagB;
	public static short mapId;
	public static short skillPoints;
	public static byte clanState;
	public static ActorList buffList = new ActorList();
	public static ActorList blockList = new ActorList();
	public static boolean inParty;
	public static boolean inGuild;
	public static byte autoLevel;
	public byte equipCount;
	public byte speedFlag;
	public byte lockFlag;
	public int targetLock = -1;
	public static int arenaPoints;
	public static int guildPoints;
	public static int eventPoints;
	public ActorList inventory = new ActorList();
	public int[] stats = new int[2];
	public static boolean sleeping;
	/**
	 * Raised to 1 when a timed buff reaches the local player; the server's sync request (30) is
	 * answered only while it is 0.
	 */
	public static int pendingAction;
	/**
	 * The third currency (icon 7) in the menu header and the HUD, from the item list update and
	 * the counter packet's action 4.
	 */
	public int points;
	/**
	 * The stats sent with the player info; the Information tab adds each type's value to that
	 * row's bonus.
	 */
	public ActorList equipped = new ActorList();
	/**
	 * The item the shop's back action shows again for confirmation; nothing sets it yet, so the
	 * dialog opens without an item.
	 */
	public Item2 parent;

	/**
	 * Keeps the animation of the action the player has just cast in actionId.
	 */
	public final void playAction(int animationId) {
		actionId = animationId;
	}
}
