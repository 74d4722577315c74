package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import game.com.silvershield.onepiece.GameGraphics;
import game.com.silvershield.onepiece.ObjectTable;
import java.util.Enumeration;

public final class Player extends Enemy4 {

	public static boolean initialized;
	public static boolean offline;
	public static byte autoAttack;
	public static byte keyMode;
	public static byte autoTakePet;
	public static byte attackLevel;
	public static byte autoRevive;
	public static byte lastChoice;
	private int noTargetTicks = 0;
	public static int sightRange;
	public static int rangeBonus;
	public static int maxRetries;
	public static int stateFlags;
	public static ActorList itemList;
	public static ActorList storeList;
	public static ActorList dmgFx;
	public static ActorList regenFx;
	public static short[] partyMembers;
	public static short[] pendingPartyMembers;
	public static byte[] skillKeys;
	public static byte[] skillLevels;
	public static CursorState[][] debuffTimer;
	public static ObjectTable drawTimer;
	public static ItemDef2[] towerSlots;
	public static short[] pathCosts;
	public static ActorList listA;
	public static ActorList questList;
	public static ActorList boltQueue;
	public static byte markFailed;
	public static byte friendCount;
	public static String friendName;
	public static boolean redTimerActive;
	public static boolean blueTimerActive;
	public static short showFlag;
	public static short showFlag2;
	public static Npc2 cellQueueHead;
	public static Buff[] cellQueueNext;
	public static int lastSpawnIndex;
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
	public static ActorList autoDonate;
	public static ActorList affectItemFilter;
	public static ActorList sendItemHash;
	private static boolean twoTone;
	private static int frameCounter;
	public static int[][] tables;
	public static String[] clients;
	public static boolean autoHeal;
	public static boolean autoPickup;
	public static boolean autoLoot;
	private static int lastMoveX;
	private static int lastMoveY;
	private static boolean returning;
	private static int chaseRange;
	public static short cooldownBonusA;
	public static short cooldownBonusB;
	private static short cooldownReduction;
	private static short reviveTimer;
	public static short manaCostRate;
	public int direction = 2;
	public int lastDirection = 2;
	private int laneShiftTicks = 0;
	private int laneCooldown = 0;
	public int waitTicks = 0;
	public int raceRole = 0;
	public static boolean laneChangeRequested;
	public static int raceStage;
	public int mode = 0;
	public ItemEntry useItemB;
	public ItemEntry useItemA;
	public static boolean bagFull;
	public boolean isMoving = false;
	private int activeKey = 0;
	private int[] keyTimers = { -1, -1, -1, -1 };
	private int targetCursor = 0;
	private long lastAttackTime = 0L;
	public static int nextSkillSlot;
	private Character lockedEnemy = null;
	private int returnTicks = 0;
	private static int anchorDistance;
	public static long displayedExp;
	private static long expStep;

	static {
		Static.regClass(60);
		cinitclone();
	}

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
		maxRetries = 10;
		stateFlags = 0;
		itemList = new ActorList();
		storeList = new ActorList();
		dmgFx = new ActorList();
		regenFx = new ActorList();
		partyMembers = new short[5];
		skillKeys = new byte[4];
		skillLevels = new byte[4];
		drawTimer = new ObjectTable();
		towerSlots = new ItemDef2[5];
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
		autoDonate = new ActorList();
		affectItemFilter = new ActorList();
		sendItemHash = new ActorList();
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

	public Player() {
		hitboxW = 52;
		hitboxH = 26;
		setHitbox(7, 7);
		screenX = Canvas2.width / 2;
		screenY = Canvas2.height / 2;
		hp = 100;
		mp = 100;
		maxHp = 100;
		maxMp = 100;
		animPhase = 0;
		spriteRow = 0;
		state = 0;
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

	public final void draw(GameGraphics g) {
		if (World.mode == 1)
			return;

		if (state == 4) {
			if (!alive) {
				g.drawImage(Character.corpseImage, corpseX + 1, corpseY, 3);
				drawSprite(g, corpseX, corpseY - corpseHeight);
			} 
			else {
				if (Config.gameType != 4)
					drawShadow(g, screenX);

				g.drawRegion(Bolt.deathSprite.image, 0, frameIndex / 5 % Bolt.deathSprite.frameCount * Bolt.deathSprite.frameHeight,
						Bolt.deathSprite.frameWidth, Bolt.deathSprite.frameHeight - 2 + bobOffset / 10, 0,
						screenX - 4, screenY - drawHeight, 36);
			}
		} 
		else {
			drawFront(g);
		}

		if (!offline)
			drawLabel(g, (byte) 0, 0);

		if (World.debug) {
			Fonts.small.drawString(g, new StringBuffer(String.valueOf(screenX)).append(" - ").append(screenY).toString(), screenX, screenY + 5, 2);
		}
	}

	public final void drawBody(GameGraphics g) {
		drawBelow(g, 0);
		int bodyy = screenY - drawHeight;

		if (hasBlockingEffect() && hero != null && hero.id == id) {
			hero.drawBack(g);

			if (drawHeight == 0)
				bodyy = screenY - bobOffset / 10;

			hero.drawMiddle(g);
		} 
		else if (!hidden) {
			drawShadow(g, screenX - drawWidth);
		}

		if (!hidden) {
			drawAbove(g, screenX - drawWidth, bodyy);
			drawAbove2(g);

			for (int i = 0; i < World.actors.size(); i++) {
				Character player;

				if ((player = (Character) World.actors.get(i)) != this) {
					player.facing = facing;
					player.drawTrailAt(g, screenX + 5 * (i + 1), bodyy);
				}
			}
			drawSprite(g, screenX - drawWidth, bodyy);
		}

		if (hasBlockingEffect() && hero != null && hero.id == id) {
			hero.drawTop(g);
		}

		if (!hidden) {
			drawBelow2(g, screenX - drawWidth, bodyy);
			drawForegroundEffects(g);
		}
	}

	public final void onTick() {
		if (moveMode != 0)
			updateMoveMode();

		updateEffects();

		if (isFrozen()) {
			velocityX = 0;
			velocityY = 0;

			if (state == 1) {
				state = 0;
			}
			if (activeChase != null) {
				if (activeChase.finished) {
					activeChase = null;
				} else {
					activeChase.cancel();
				}
			}
			if (path != null) {
				path = null;
			}
			if (hasEffect((short) 1)) {
				faceDir = lastFaceDir;
			}
		}
		checkCollision();

		if (state != 2 && !returnHome) {
			refreshState(true);
		}

		if (Config.gameType == 3) {
			updateAutoMove();
		}

		if (hp <= 0) {
			hp = 0;
			mp = 0;

			if (state != 4) {
				if (pendingTarget != null) {
					pendingTarget = null;
				}
				if (activeChase != null) {
					activeChase.finished = true;
				}
				if (path != null) {
					path = null;
				}
				setAutoAttack(false);
				Painter.dialog.close();
				updateSoftKeys();
				deathTicks += 1L;

				// After 40 death ticks the target is dropped; deathTicks keeps counting while
				// state is not 4.
				if (deathTicks >= 40L) {
					new StringBuffer("update Player name=").append(name).toString();
					setTarget((Character) null);
				}
			}

			// Auto revive fires once every 101 dead ticks, starting from the countdown's current
			// value.
			if (autoRevive != 0) {
				if (reviveTimer <= 0) {
					PacketSender.get().sendRevive((byte) 1);
					reviveTimer = 100;
				} else {
					reviveTimer--;
				}
			}
		}

		if (path != null) {
			// A waypoint counts as reached once both axes are within one move step; only then is
			// the next path step taken, so a path with fewer than pathIndex+1 steps ends here and
			// clears the render offset.
			if (MathUtil.abs(screenX - targetX) <= moveStep && MathUtil.abs(screenY - targetY) <= moveStep) {
				if (pathIndex > path.length - 1) {
					pathIndex = 0;
					path = null;
					renderOffsetX = 0;
					renderOffsetY = 0;
				} else {
					// each path step packs the tile column in the high byte and the row in the low byte
					byte tx = (byte) (path[pathIndex] >> 8);
					byte ty = (byte) path[pathIndex];

					// Targets are tile centres: with a tile size of 24, step (3, 5) gives target
					// (84, 132).
					targetX = tx * Config.tileSize + Config.tileSize / 2;
					targetY = ty * Config.tileSize + Config.tileSize / 2;
					pathIndex++;
				}
			}
			followPath();
		} 
		else if (!initialized) {
			initialized = true;
			lastX = screenX;
			lastY = screenY;
		}

		int movement;

		// The position is resent after moving 50 units from the last sent point, or after the idle
		// timer passes 15; timer -1 parks the idle counter until movement restarts it.
		if ((movement = Character.distance(lastX, lastY, screenX, screenY)) >= 50 || timer > 15) {
			lastX = screenX;
			lastY = screenY;
			timer = -1;

			// Position is only sent while no path-free frozen state, auto-move mode or special
			// move mode is active, so those modes keep their own movement reporting.
			if (initialized && !isFrozen() && Config.gameType != 3 && moveMode == 0) {
				PacketSender.get().sendPosition((short) screenX, (short) screenY);
			}
		}

		// Pending party members are copied in on the tick so the array that canAttack scans is
		// replaced whole, not edited in place.
		if (pendingPartyMembers != null) {
			partyMembers = new short[pendingPartyMembers.length];
			for (int i = 0; i < pendingPartyMembers.length; i++) {
				partyMembers[i] = pendingPartyMembers[i];
			}
			pendingPartyMembers = null;
		}

		if (Config.gameType == 4 && hero != null && hero.id == id && GameState.frame % 20 == 0) {
			wanderCompanions();
		}

		autoSelectTarget(false);
		updateSoftKeys();

		if (state != 4 && hp > 0 && !offline) {
			if (autoHeal) {
				if (needsPotion((byte) 1)) {
					if (useItemB != null && useItemB.count > 0) {
						useItemB.use();
					} 
					else {
						useItemB = findPotion((byte) 1);
					}
				}
				if (needsPotion((byte) 2)) {
					if (useItemA != null && useItemA.count > 0) {
						useItemA.use();
					} 
					else {
						useItemA = findPotion((byte) 2);
					}
				}
			}

			if (autoAttack > 0 && state != 2 && Painter.autoAllowed) {
				autoFight(autoAttack == 2);

				if (autoTakePet == 1 && ItemSlot.partySlots != null && GameState.frame % 5 == 1) {
					autoUseSkills();
				}
			}

			if (autoPickup)
				pickUpNearby();
		} 
		else {
			setAutoAttack(false);
		}

		if (returnHome) {
			moveTowardTarget();
			if (path != null)
				path = null;

			if (MathUtil.abs(screenX - targetX) < moveStep && MathUtil.abs(screenY - targetY) < moveStep) {
				returnHome = false;
			}
		} 
		else if (path == null && activeChase != null) {
			if (activeChase.finished) {
				activeChase = null;
			} 
			else {
				activeChase.step();
			}
		}
		tickCooldowns();

		if (!twoTone && ++frameCounter > 60) {
			twoTone = true;
			frameCounter = 0;
		}

		if (World.busyFlag && state != 2) {
			World.busyFlag = false;
		}

		// the shown value runs down towards the real one in steps of at least 100
		if (displayedExp > lastActionTimeBase) {
			Painter.expBarTimer = 60;
			Painter.expBarOffset = 0;
			if (expStep == 0L) {
				// A step is fixed once per catch-up run and reset to zero when the shown value
				// lands, so a later gain computes a fresh step.
				if ((expStep = (displayedExp - lastActionTimeBase) / 10L) < 100L)
					expStep = 100L;
			} 
			else if ((displayedExp -= expStep) <= lastActionTimeBase) {
				displayedExp = lastActionTimeBase;
				expStep = 0L;
			}
		} 
		else {
			// When the real value is not below the shown one, the bar snaps up at once instead of
			// animating.
			displayedExp = lastActionTimeBase;
			expStep = 0L;
		}

		super.onTick();
	}

	public final void updateMoving() {
		if (hero != null) {
			screenY += velocityY;
			screenX += velocityX;

			if (laneCooldown > 0)
				laneCooldown--;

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

			if (laneChangeRequested) {
				if (laneShiftTicks == 0) {
					screenY = LaneGame.baseY - 48 + lastDirection * 24;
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
			if (hero != null) {
				hero.setPosition(screenX, screenY, 0, (byte) facing);
			}

			if (velocityY != 0) {
				hero.bob();
			}

			if (laneShiftTicks > 0) {
				laneShiftTicks--;
				if (laneShiftTicks == 0) {
					velocityY = 0;
					screenY = LaneGame.baseY - 48 + lastDirection * 24;
				}
			}

			if (GameState.frame % 8 == 0) {
				hero.addWake(screenX, screenY, -1, (byte) facing, -3);
			}

			if (MathUtil.randomBelow(4) == 0) {
				hero.addWake(screenX, screenY, 0, (byte) (facing == 0 ? 2 : 0), -3);
			}
			if (GameState.frame % 6 == 0) {
				hero.addWake(screenX, screenY, 2, (byte) facing, -3);
			}

			if (hero != null) {
				hero.animate();
			}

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
				for (int i = 0; i < LaneGame.obstacles.size(); i++) {
					LaneObstacle obstacle;

					if ((obstacle = (LaneObstacle) LaneGame.obstacles.get(i)).lane == direction
							&& obstacle.x + obstacle.width > LaneGame.scrollX + 80
							&& obstacle.x + obstacle.width < LaneGame.scrollX + 120) {
						laneChangeRequested = true;
						return;
					}
				}

				if (raceStage == 2) {
					waitTicks++;

					if (LaneGame.obstacles.size() == 0 || waitTicks > 100) {
						raceStage = 12;
						LaneGame.scrollSpeed = 0;
						World.player.velocityX = 5;
					}
				}

				if (raceStage == 12 && screenX > Canvas2.width - 50) {
					LaneGame.finish();
				}
			} 
			else if (raceRole == 1) {
				if (raceStage == 0) {
					for (int i = 0; i < LaneGame.obstacles.size(); i++) {
						LaneObstacle obstacle;

						if ((obstacle = (LaneObstacle) LaneGame.obstacles.get(i)).lane == direction
								&& obstacle.x + obstacle.width > LaneGame.scrollX + 50
								&& obstacle.x + obstacle.width < LaneGame.scrollX + 65) {
							raceStage = 1;
							LaneGame.scrollSpeed = 0;
							World.player.velocityX = -3;

							if (lastDirection < 2) {
								World.player.velocityY = 1;
								return;
							}
							World.player.velocityY = -1;
							return;
						}
					}
				} 
				else if (raceStage == 1 && screenX < 0) {
					PacketSender.get().sendRaceEvent((byte) 1, (byte) 0);
					raceStage = 11;
				}
			}
		}
		checkType();
		moveSprite(speed);
	}

	public final void updateReturning() {
		velocityX = 3;

		if (GameState.frame % 10 == 0 && MathUtil.randomBelow(4) == 0) {
			if (velocityY == 0) {
				velocityY = 1;
			} 
			else {
				velocityY = 0;
			}
		}

		screenY += velocityY;
		screenX += velocityX;

		if (hero != null) {
			hero.setPosition(screenX, screenY, 0, (byte) facing);
		}

		if (velocityY != 0) {
			hero.bob();
		}

		if (GameState.frame % 8 == 0) {
			hero.addWake(screenX, screenY, -1, (byte) facing, -3);
		}

		if (MathUtil.randomBelow(4) == 0) {
			hero.addWake(screenX, screenY, 0, (byte) (facing == 0 ? 2 : 0), -3);
		}
		if (GameState.frame % 6 == 0) {
			hero.addWake(screenX, screenY, 2, (byte) facing, -3);
		}
		if (hero != null) {
			hero.animate();
		}

		checkType();
		moveSprite(speed);

		if (raceStage == 12 && screenX > Canvas2.width - 50) {
			PacketSender.get().sendRaceEvent((byte) 2, (byte) 0);
			raceStage = 22;
		}
	}

	public final void updateIdle() {
		if (hero != null) {
			if (hero != null) {
				hero.setPosition(screenX, screenY, 0, (byte) facing);
			}
			if (velocityY != 0) {
				hero.bob();
			}

			if (mode != 2) {
				if (GameState.frame % 8 == 0) {
					hero.addWake(screenX, screenY, -1, (byte) facing, -3);
				}
				if (MathUtil.randomBelow(4) == 0) {
					hero.addWake(screenX, screenY, 0, (byte) (facing == 0 ? 2 : 0), -3);
				}
				if (GameState.frame % 6 == 0) {
					hero.addWake(screenX, screenY, 2, (byte) facing, -3);
				}
			}
			if (hero != null) {
				hero.animate();
			}
		}

		if (mode == 0) {
			moveTowardTarget();
			screenY += velocityY;
			screenX += velocityX;
		}
		else if (mode == 1) {
			moveTowardTarget();
			screenY += velocityY;
			screenX += velocityX;
		}
		// falling: speed grows each tick up to 10
		else if (mode == 2) {
			screenY += velocityY;
			screenX += velocityX;
			if (velocityY < 10) {
				velocityY++;
			}
		}
		else if (mode == 3) {
			moveTowardTarget();
			screenY += velocityY;
			screenX += velocityX;
		}

		if (!Stage.finished) {
			GameScreen2.instance.scrollTo(World.player.screenX - Canvas2.width / 2,
					World.player.screenY - (Canvas2.height / 3 << 1));
		}
		checkType();
	}

	private void autoUseSkills() {
		for (int i = 0; i < ItemSlot.partySlots.length; i++) {
			Item2 skill;

			if (ItemSlot.partySlots[i][1] == 1 && (skill = Item2.get(ItemSlot.partySlots[i][0])) != null
					&& scaledCost(skill.manaCost) <= mp && DamageNumber.get(skill.cooldownId).isReady()
					&& useSkill(skill)) {
				return;
			}
		}
	}

	private boolean needsPotion(byte type) {
		if (type == 1) {
			if (hp * 100 / maxHp <= HudPanel.hpThreshold) {
				return true;
			}
		} 
		else if (type == 2 && mp * 100 / maxMp <= HudPanel.mpThreshold) {
			return true;
		}
		return false;
	}

	private static ItemEntry findPotion(byte potionKind) {
		ItemEntry potion = null;

		for (int i = 0; i < itemList.size(); i++) {
			ItemEntry item;
			if ((item = (ItemEntry) itemList.get(i)).type == 4 && potionKind == item.kind && item.count > 0
					&& (potion == null || HudPanel.potionOrder == 0 && item.strength < potion.strength
							|| HudPanel.potionOrder == 1 && item.strength > potion.strength)) {
				potion = item;
			}
		}
		return potion;
	}

	private void pickUpNearby() {
		if (GameState.frame % 200 == 0) {
			if (bagFull) {
				Painter.showMessage(Strings.bagFull, Fonts.alert);
				return;
			}
			int itemCount;
			if ((itemCount = itemList.size()) >= maxItems) {
				bagFull = true;
			}
		}

		for (int i = 0; i < World.actors.size(); i++) {
			Character actor;

			if ((actor = (Character) World.actors.get(i)) != null && !actor.pickupSent) {
				boolean wanted = false;

				if (actor.kind != 5 && actor.kind != 7) {
					if (actor.kind == 4 || actor.kind == 3) {
						boolean accepted;

						if (actor.kind == 4) {
							if (actor.subKind == 5) {
								accepted = LootOptions.filters[2] == 0;
							} 
							else if (LootOptions.filters[1] != 3) {
								if (LootOptions.filters[1] == 0) {
									accepted = true;
								} 
								else if (actor.subKind == 4 && LootOptions.filters[1] == 2) {
									accepted = true;
								} 
								else if (actor.subKind == 6 && LootOptions.filters[1] == 1) {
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
						else if (actor.kind == 3 && !bagFull && LootOptions.filters[0] != 3) {
							if (LootOptions.filters[0] == 0) {
								accepted = true;
							} 
							else {
								accepted = actor.subKind > LootOptions.filters[0];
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

				if (wanted && Character.distance(screenX, screenY, actor.screenX, actor.screenY) < sightRange) {
					PacketSender.get().sendPickup(actor.id, actor.kind);
					actor.pickupSent = true;
				}
			}
		}
	}

	private static void tickCooldowns() {
		Enumeration enumeration = drawTimer.keys();

		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();

			DamageNumber counter;
			if ((counter = (DamageNumber) drawTimer.get(key)).remaining > -150) {
				counter.remaining = (int) (counter.remaining - (GameState.time - counter.timestamp));

				counter.timestamp = GameState.time;
			}
		}
	}

	private void wanderCompanions() {
		hero.setOffset(0, 0);

		for (int i = 0; i < World.actors.size(); i++) {
			Character actor;

			if ((actor = (Character) World.actors.get(i)) != this && actor.hero != null && actor.hero.id == actor.id
					&& actor.velocityX == 0 && actor.velocityY == 0) {
				actor.hero.setOffset(0, 0);

				if (MathUtil.overlaps(hero, actor.hero)) {
					if (MathUtil.abs(actor.homeX - actor.screenX) >= 48 || MathUtil.abs(actor.homeY - actor.screenY) >= 48) {
						int newX = 0;
						int newY = 0;

						for (int attempt = 0; attempt < 4; attempt++) {
							newX = actor.screenX + MathUtil.randomSigned(24, 48);
							newY = actor.screenY + MathUtil.randomSigned(24, 48);

							int tile;
							if (!Config.isBlocked(tile = GameState.map.tileAt(newX, newY))) {
								break;
							}
						}

						actor.targetX = newX;
						actor.targetY = newY;
						actor.homeX = actor.screenX;
						actor.homeY = actor.screenY;
						continue;
					}
					actor.targetX = actor.homeX;
					actor.targetY = actor.homeY;
					actor.homeX = actor.screenX;
					actor.homeY = actor.screenY;
				}
			}
		}
	}

	public final void updateAutoMove() {
		if (GameState.hud.leftSoftKey != GameState.hud.autoLeftCommand
				|| GameState.hud.rightSoftKey != GameState.hud.autoRightCommand) {
			GameState.hud.leftSoftKey = GameState.hud.autoLeftCommand;
			GameState.hud.rightSoftKey = GameState.hud.autoRightCommand;
			hint = null;
		}

		if (GameState.frame % 125 == 0) {
			PacketSender.get().sendAutoPing((byte) 0);
		}

		if ((GameState.frame % 75 == 0 || !isMoving) && MathUtil.randomBelow(3) == 0 && state != 2) {
			World.player.targetX = World.player.screenX;
			World.player.targetY = World.player.screenY;

			if (World.player.path != null) {
				World.player.pathIndex = 1;
			}

			// pick a spawn point other than the last one
			for (int attempt = 0; attempt < 10; attempt++) {
				int spawn;
				if ((spawn = MathUtil.randomBelow(Character.spawnPoints.length)) != lastSpawnIndex) {
					lastSpawnIndex = spawn;
					break;
				}
			}
			path = GameState.map.findPath(Character.spawnPoints[lastSpawnIndex][0],
					Character.spawnPoints[lastSpawnIndex][1],
					World.player.screenX / Config.tileSize,
					World.player.screenY / Config.tileSize, 200, this);
			autoAttack = 0;
			isMoving = true;
		}

		if (path == null) {
			setAutoAttack(true);
		}
	}

	public final void handleInput() {
		if (Config.gameType != 3 && moveMode == 0) {
			if (!offline) {
				boolean busy = false;

				if (state != 4 && state != 2 && state != 3 && initialized && path == null && hp > 0) {
					velocityX = 0;
					velocityY = 0;

					// number each held direction key in the order it went down
					for (int i = 0; i < 4; i++) {
						if (GameState.isHeld(i)) {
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
						switch (index) {
						case 0:
							state = 1;
							faceDir = 0;
							velocityX = -moveStep;
							velocityY = 0;
							break;
						case 1:
							state = 1;
							if (Config.gameType == 4)
								velocityY = -moveStepY;
							else
								velocityY = -moveStep;
							velocityX = 0;
							break;
						case 2:
							state = 1;
							faceDir = 2;
							velocityX = moveStep;
							velocityY = 0;
							break;
						case 3:
							state = 1;
							if (Config.gameType == 4)
								velocityY = moveStepY;
							else
								velocityY = moveStep;
							velocityX = 0;
							break;
						default:
							break;
						}
					} 
					else {
						// With no key held the sequence restarts at zero so the counter cannot
						// grow without limit.
						activeKey = 0;
					}

					// Standing still counts idle ticks for the position resend in onTick; moving
					// cancels auto attack and any pending chase.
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
					activeChase = null;

				if (GameState.isPressed(6) && World.target != null) {
					GameState.release(6);

					if (!GameState.map.isPeaceful()) {
						World.targetMenu.open(2);
					}
				}

				if (GameState.isPressed(8)) {
					GameState.release(8);
					GameState.hud.mapCommand.execute();
				}
			}

			if (GameState.isPressed(1)) {
				pressSkill(0);
			} 
			else if (GameState.isPressed(3)) {
				pressSkill(1);
			} 
			else if (GameState.isPressed(5)) {
				pressSkill(2);
			} 
			else if (GameState.isPressed(7)) {
				pressSkill(3);
			} 
			else if (GameState.isPressed(9)) {
				pressSkill(4);
			}

			if (GameState.isPressed(10)) {
				GameState.release(10);
				GameState.hud.chatCommand.execute();
			}

			if (GameState.keys[40] || GameState.touchMode && GameState.keys[12]) {
				GameState.clearKey(40);
				GameState.clearKey(12);
				GameState.hud.leftCommand.execute();
			}

			if (GameState.keys[41] || GameState.touchMode && GameState.keys[13]) {
				GameState.clearKey(41);
				GameState.clearKey(13);
				GameState.hud.rightCommand.execute();
			}

			if (GameState.isPressed(4)) {
				GameState.release(4);

				if (GameState.touchMode) {
					Painter.openQuickMenu();
				} 
				else {
					openMenu((byte) 4);
				}
			}

			if (GameState.canOpenMenu()) {
				if (GameState.isPressed(11)) {
					GameState.release(11);
					openMenu((byte) 11);
					return;
				}
				if (GameState.isPressed(12)) {
					GameState.release(12);
					openMenu((byte) 12);
					return;
				}
				if (GameState.isPressed(13)) {
					GameState.release(13);
					openMenu((byte) 13);
					return;
				}
				if (GameState.isPressed(14)) {
					GameState.release(14);
					openMenu((byte) 14);
					return;
				}
				if (GameState.isPressed(16)) {
					GameState.release(16);
					openMenu((byte) 16);
					return;
				}
				if (GameState.isPressed(15)) {
					GameState.release(15);
					GameState.hud.shopCommand.execute();
				}
			}
		}
	}

	private void openMenu(byte type) {
		PacketSender.get().sendStop();

		GameState.popup.setMode((byte) 0);

		GameState.menu.setReturnScreen(GameState.hud);
		reset();

		GameState.resetInput();

		if (GameState.current == GameState.menu) {
			if (type == 11) {
				GameState.menu.tab = 0;
			} else if (type == 12) {
				GameState.menu.tab = 4;
			} else if (type == 13) {
				GameState.menu.tab = 2;
			} else if (type == 14) {
				GameState.menu.tab = 3;
			} else if (type == 16) {
				GameState.menu.tab = 1;
			} else if (type == 4 && GameState.menu.pages.size() == 6) {
				GameState.menu.tab = 5;
			}

			GameState.menu.open();
			GameState.menu.list.reset();
		}
	}

	/**
	 * Drops the current target when it is a monster that is dead or alive-flagged, or more than
	 * sightRange + 60 away; the extra 60 keeps a target from flickering at the edge of selection
	 * range.
	 */
	public final void autoSelectTarget(boolean skipNpcs) {
		if (World.target != null
				&& (World.target.kind == 1 && (World.target.state == 4 || World.target.alive)
						|| Character.distance(World.target.screenX, World.target.screenY, screenX, screenY) > sightRange + 60)) {
			World.target = null;
			GameState.hud.centerSoftKey = null;

			if (Painter.targetLocked)
				Painter.targetLocked = false;
		}

		if (state != 2 && state != 4) {
			if (World.target == null) {
				int playerCount = World.actors.size();

				// Keeps the rotating start index inside the actor list after it shrinks; with an
				// empty list the loop below does not run.
				if (targetCursor > playerCount - 1) {
					targetCursor = playerCount - 1;
				}
				int bestDist = 1000;
				int bestPriority = -1;
				Character targetActor = null;

				for (int i = 0; i < playerCount; i++) {
					Character actor;
					int dist;

					// Scanning starts at targetCursor and wraps, so equal candidates are picked in
					// turn instead of always the first.
					if ((dist = Character.distance((actor = (Character) World.actors.get((i + targetCursor) % playerCount)).screenX,
							actor.screenY, screenX, screenY)) <= sightRange) {
						byte actorKind = actor.kind;
						int priority = -1;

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

						// Kind 2 ranks highest, then 3 and 4, then 1, then 0; within the same rank
						// the nearer actor wins, and a higher rank replaces a nearer lower one.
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
					World.target = targetActor;

					if (!GameState.touchMode) {
						GameState.hud.centerSoftKey = World.target.getMarker();
					}
				}
			}
		}
	}

	/**
	 * Returns false only for actors other than the player that are either kind 0 or (not alive and
	 * not in state 4), not defeated, not the current target and not kind 10.
	 */
	private static boolean isIgnored(Character actor) {
		if (actor != World.player
				&& (actor.state != 4 && !actor.alive || actor.kind == 0)
				&& !actor.defeated
				&& (World.target == null || actor != World.target)
				&& actor.kind != 10) {
			return false;
		}
		return true;
	}

	/**
	 * Cycles to the next selectable actor after the current target, wrapping to the start of the
	 * list; in party 0 players of kind 0 are tried first.
	 */
	public final void cycleTarget() {
		setAutoAttack(false);

		if (state == 2) {
			return;
		}

		int startIndex = -1;

		if (World.target != null) {
			for (int i = 0; i < World.actors.size(); i++) {
				Character c;

				if ((c = (Character) World.actors.get(i)) == World.target) {
					startIndex = i;
					break;
				}
			}
		}

		if (party == 0) {
			if (startIndex >= 0) {
				for (int i = startIndex; i < World.actors.size(); i++) {
					Character actor;

					if ((actor = (Character) World.actors.get(i)).kind == 0 && !isIgnored(actor)
							&& Character.distance(actor.screenX, actor.screenY, screenX, screenY) < sightRange) {
						World.target = actor;

						if (!GameState.touchMode) {
							GameState.hud.centerSoftKey = World.target.getMarker();
						}
						return;
					}
				}
			}
			else {
				startIndex = World.actors.size();
			}
		}

		if (startIndex >= 0) {
			for (int i = startIndex; i < World.actors.size(); i++) {
				Character actor;

				if (!isIgnored(actor = (Character) World.actors.get(i)) && (party != 0 || actor.kind != 0)
						&& Character.distance(actor.screenX, actor.screenY, screenX, screenY) < sightRange) {
					World.target = actor;

					if (!GameState.touchMode) {
						GameState.hud.centerSoftKey = World.target.getMarker();
					}
					return;
				}
			}
		}
		else {
			startIndex = World.actors.size();
		}

		for (int i = 0; i < startIndex; i++) {
			Character actor;

			if (!isIgnored(actor = (Character) World.actors.get(i)) && (party != 0 || actor.kind != 0)
					&& Character.distance(actor.screenX, actor.screenY, screenX, screenY) < sightRange) {
				World.target = actor;

				if (!GameState.touchMode) {
					GameState.hud.centerSoftKey = World.target.getMarker();
				}
				return;
			}
		}
	}

	public final void pressSkill(int keyId) {
		GameState.resetInput();

		if (offline) {
			Enemy2 press;
			(press = new Enemy2()).key = keyId;
			boltQueue.add(press);

			if (boltQueue.size() > 4) {
				boltQueue.remove(0);
			}

			PacketSender.get().sendOfflineKey((byte) keyId);
			return;
		}

		if (state != 2 && state != 4 && hp > 0) {
			CursorState slot;

			if ((slot = debuffTimer[keyMode][keyId]).item != null) {
				slot.item.use();
				return;
			}

			if (slot.skill != null && slot.skill.enabled && !GameState.map.isPeaceful()) {
				Item2 skill;
				boolean selfCast;

				// support skills go off at once when aimed at self or at an attackable target
				if ((skill = Item2.get(debuffTimer[keyMode][keyId].skill.id)).type == 2) {
					if (skill.targetType == 1 || skill.targetType == 2) {
						selfCast = true;
					} 
					else if (skill.targetType == 3) {
						selfCast = canAttack(World.target);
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

			if (World.target != null) {
				World.target.attackWith(keyId);
			}
		}
	}

	/**
	 * Tries slot 2 first, then slots 0 and 1, then the rest in order, and uses the first ready
	 * skill the player can pay for.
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

				if ((slot = debuffTimer[keyMode][nextKey]).skill != null
						&& (cooldown = DamageNumber.get((skill = Item2.get(slot.skill.id)).cooldownId)).isReady()
						&& mp >= scaledCost(skill.manaCost)) {
					useSlot(nextKey);
					return;
				}
			}
		}
	}

	private boolean useSkill(Item2 item) {
		if (item == null) {
			return false;
		}

		setAutoAttack(true);
		DamageNumber cooldown;

		if (!(cooldown = DamageNumber.get(item.cooldownId)).isReady()) {
			return false;
		}

		// The message is only a warning; the skill still goes on to be used.
		if (Config.gameType == 4 && item.type == 1 || Config.gameType != 4 && item.type == 4) {
			Painter.showMessage(Strings.skillNotHere, Fonts.alert);
		}

		if (mp < scaledCost(item.manaCost)) {
			Painter.showMessage(Strings.notEnoughMana, Fonts.alert);
			return false;
		}

		boolean flag = false;

		for (int i = 0; i < attachments.size(); i++) {
			BaseEffect effect;

			// An attachment of type 1 or 5 blocks all skill use.
			if ((effect = (Effect) attachments.get(i)).typeId == 1 || effect.typeId == 5) {
				flag = true;
				break;
			}
		}

		if (flag) {
			return false;
		}

		new ActorList();
		ActorList targets = new ActorList();

		// Non-support skills hit the target plus up to maxTargets - 1 attackable actors of the
		// same kind within 120 of it; this needs World.target to be non-null.
		if (item.type != 2) {
			targets.add(new SpawnEntry(World.target.id, World.target.kind));
			byte targetKind = World.target.kind;

			for (int i = 0; i < World.actors.size() && targets.size() < item.maxTargets; i++) {
				Character actor;

				if ((actor = (Character) World.actors.get(i)).kind == targetKind && actor != World.target && canAttack(actor)
						&& Character.distance(World.target.screenX, World.target.screenY, actor.screenX, actor.screenY) <= 120) {
					targets.add(new SpawnEntry(actor.id, targetKind));
				}
			}
		} 
		else {
			if (item.targetType == 1 || item.targetType == 2 || item.targetType == 2) {
				targets.add(new SpawnEntry(id, kind));
			}
			if (World.target != null && (item.targetType == 2 && World.target.kind == 0 || item.targetType == 3)) {
				targets.add(new SpawnEntry(World.target.id, World.target.kind));
			}
		}

		// In game type 3 each target is pre-marked with a tenth of its max HP as damage.
		if (Config.gameType == 3) {
			for (int i = 0; i < targets.size(); i++) {
				SpawnEntry entry;
				Character actor;

				if ((actor = Character.find((int) (entry = (SpawnEntry) targets.get(i)).id, entry.kind)) != null) {
					entry.setDamage(actor.maxHp / 10, actor.hp - actor.maxHp / 10);
				}
			}
		}

		ItemData data;

		if (item == null) {
			data = null;
		} 
		else {
			ItemData created = new ItemData(item.iconId, item.id);

			if (item.type == 2) {
				created.setEffect((byte) 1, (short) 46, (short) 0);
			}
			created.range = item.range;
			created.duration = item.duration;
			created.cooldownId = item.cooldownId;
			created.manaCost = item.manaCost;
			created.damage = item.damage;
			created.element = item.element;
			data = created;
		}

		if (data != null && targets.size() != 0) {
			if (item.type == 1 || item.type == 4) {
				lockedEnemy = World.target;
			}
			activeChase = new ChaseAi(this, targets, data);

			activeChase.step();

			// An effect of type 8 lets the chase take its first step and then ends it.
			if (hasEffect((short) 8)) {
				activeChase.finished = true;
			}

			return true;
		}
		return false;
	}

	/**
	 * manaCostRate is in thousandths: cost 200 with rate 150 gives 200 + 30 = 230; the integer
	 * division rounds the extra down.
	 */
	private static int scaledCost(int cost) {
		return cost + cost * manaCostRate / 1000;
	}

	public final void useSlot(int type) {
		CursorState itemEntry;

		if ((itemEntry = debuffTimer[keyMode][type]).skill == null) {
			return;
		}

		useSkill(Item2.get(itemEntry.skill.id));
	}

	private void updateSoftKeys() {
		if (World.mode == 0) {
			if (GameState.current == GameState.hud) {
				if (Config.gameType == 3) {
					if (GameState.hud.leftSoftKey != GameState.hud.autoLeftCommand
							|| GameState.hud.rightSoftKey != GameState.hud.autoRightCommand) {
						GameState.hud.leftSoftKey = GameState.hud.autoLeftCommand;
						GameState.hud.rightSoftKey = GameState.hud.autoRightCommand;
						hint = null;
						return;
					}
				} 
				else if (state == 4) {
					if (Config.gameType == 1) {
						if (!GameState.touchMode) {
							if (GameState.hud.leftSoftKey != GameState.hud.reviveCommand) {
								GameState.hud.leftSoftKey = GameState.hud.reviveCommand;
								return;
							}
						} 
						else if (GameState.hud.centerSoftKey != GameState.hud.reviveCommand) {
							GameState.hud.centerSoftKey = GameState.hud.reviveCommand;
							GameState.hud.reviveCommand = Bolt.highlight(GameState.hud.reviveCommand, 0);
							return;
						}
					} 
					else if (!GameState.touchMode) {
						if (GameState.hud.leftSoftKey != GameState.hud.respawnCommand) {
							GameState.hud.leftSoftKey = GameState.hud.respawnCommand;
							return;
						}
					} 
					else if (GameState.hud.centerSoftKey != GameState.hud.respawnCommand) {
						GameState.hud.centerSoftKey = GameState.hud.respawnCommand;
						GameState.hud.respawnCommand = Bolt.highlight(GameState.hud.respawnCommand, 0);
						return;
					}
				} 
				else if (!GameState.touchMode) {
					if (GameState.hud.leftSoftKey != GameState.hud.leftCommand) {
						GameState.hud.leftSoftKey = GameState.hud.leftCommand;
					}

					if (GameState.hud.rightSoftKey != GameState.hud.rightCommand) {
						GameState.hud.rightSoftKey = GameState.hud.rightCommand;
						return;
					}
				} 
				else if (GameState.hud.centerSoftKey == GameState.hud.respawnCommand
						|| GameState.hud.centerSoftKey == GameState.hud.reviveCommand) {
					GameState.hud.centerSoftKey = null;
					return;
				}
			}
		} 
		else if (World.mode == 1) {
			if (GameState.hud.leftSoftKey != GameState.hud.dialogLeftCommand) {
				GameState.hud.leftSoftKey = GameState.hud.dialogLeftCommand;
			}

			if (GameState.hud.rightSoftKey != GameState.hud.dialogRightCommand) {
				GameState.hud.rightSoftKey = GameState.hud.dialogRightCommand;
			}
			if (GameState.hud.centerSoftKey != null) {
				GameState.hud.centerSoftKey = null;
			}
		}
	}

	public final boolean canAttack(Character actor) {
		if (actor != null && !actor.isActive() && actor.state != 4) {
			if (GameState.map.isPeaceful()) {
				return false;
			}

			if (actor.kind == 1) {
				return true;
			}
			if (actor.kind == 2) {
				return false;
			}

			// Team rules come before party rules: an actor on the same team and in this player's
			// camp is never attackable.
			if (team != -1) {
				if (actor.team == team && actor.camp == id) {
					return false;
				}
				if ((team == 0 || team == 1) && actor.team == 2) {
					return true;
				}
				if (team == 2 && actor.team != -1) {
					return true;
				}
			}

			if (actor.layer < 0) {
				return false;
			}
			if (party == 0) {
				return true;
			}
			if (actor.party == 0) {
				return true;
			}
			if (actor.party == 1) {
				return true;
			}
			// Parties 2 and 3 may attack any actor with a non-negative party; party 1 only attacks
			// listed party members.
			if (party != 3 && party != 2 || actor.party < 0) {
				if (party >= 4 && actor.party >= 0 && actor.party != party && actor.tier != 2 && actor.tier != 3) {
					return true;
				}
				if (party == 1) {
					for (int i = 0; i < partyMembers.length; i++) {
						if (actor.id == partyMembers[i])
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

	public final void onSkillHit(ItemData data, ActorList targets) {
		if (World.hintMode == 2) {
			HintBar.setVisible(false);
		}

		if (targets != null) {
			SpawnEntry entry;

			// The loop stops at the first target that is not a monster, so monsters must come
			// first in the list.
			for (int i = 0; i < targets.size() && (entry = (SpawnEntry) targets.get(i)).kind == 1; i++) {
				if (entry.hp <= 0) {
					// a killed monster counts towards the first matching quest goal
					try {
						short monsterId;
						Monster monster;

						if ((monster = (Monster) Character.find(monsterId = entry.id, (byte) 1)) != null) {
							Npc2 quest = null;
							boolean done = false;

							// The quest with the lowest order that still needs this monster gets
							// the kill; a quest of order 1 ends the search at once.
							for (int j = 0; j < Player.questList.size() && !done; j++) {
								Npc2 candidate;

								if ((candidate = (Npc2) Player.questList.get(j)).status == 1
										&& (quest == null || quest.order >= candidate.order)) {
									for (int n = 0; n < candidate.goals.size(); n++) {
										QuestGoal goal;

										if ((goal = (QuestGoal) candidate.goals.get(n)).type == 1
												&& goal.targetId == monster.templateId && goal.progress < goal.required) {
											quest = candidate;

											if (candidate.order == 1) {
												done = true;
											}
											break;
										}
									}
								}
							}

							if (quest != null) {
								for (int j = 0; j < quest.goals.size(); j++) {
									QuestGoal goal;

									if ((goal = (QuestGoal) quest.goals.get(j)).type == 1
											&& goal.targetId == monster.templateId && goal.progress < goal.required) {
										goal.progress++;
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

		while (i < World.effects.size()) {
			BaseEffect effect;

			// Hands the targets to the first unclaimed, waiting effect this player cast for the
			// same skill; if none is found the resolver is told so.
			if ((effect = (BaseEffect) World.effects.get(i)).phase != 0 || effect.claimed || effect.expired
					|| effect.typeId != data.id || effect.targetIndex != -1 || effect.owner == null
					|| effect.owner != World.player) {
				i++;
				continue;
			}
			effect.setTargets(targets);
			effect.waiting = false;
			effect.claimed = true;
			unclaimed = false;
			break;
		}
		SkillResolver.apply(targets, this, unclaimed);
	}

	public static void assignSlot(int slot, ItemData data, ItemEntry item) {
		if (data != null) {
			debuffTimer[keyMode][slot].assign(data, data.level);
		} 
		else if (item != null) {
			debuffTimer[keyMode][slot].assign(item);
		}

		if (Config.gameType != 4) {
			SkillBar.refresh();
		}
	}

	/**
	 * Unless fixed, an effect of type 8 raises the duration by half and cooldownReduction
	 * (thousandths) lowers it: 4000 ms with reduction 250 gives 3000. The result is never below
	 * 1000 ms.
	 */
	public static void startCooldown(int cooldownId, int duration, boolean fixed) {
		DamageNumber cooldown = DamageNumber.get(cooldownId);

		if (!fixed) {
			if (World.player.hasEffect((short) 8)) {
				duration += duration / 2;
			}
			duration -= duration * cooldownReduction / 1000;
		}

		if (duration < 1000) {
			duration = 1000;
		}
		cooldown.timestamp = GameState.time;
		cooldown.remaining = duration;
		cooldown.total = duration;
	}

	public final void spendMana(int cost) {
		mp -= scaledCost(cost);
	}

	public static boolean isSameSide(byte side) {
		if (World.player.side != side && side != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Runs at most every fifth frame, at least one second after the last attack and only while no
	 * chase is active.
	 */
	private void autoFight(boolean singleShot) {
		if (GameState.frame % 5 == 0 && GameState.time - lastAttackTime > 1000L && activeChase == null) {
			if (returning) {
				// Returning ends within two tiles of the anchor where auto attack was switched on.
				if (Character.distance(screenX, screenY, lastMoveX, lastMoveY) <= Config.tileSize << 1) {
					returning = false;
				}

				if (path == null && state == 0) {
					World.player.targetX = World.player.screenX;
					World.player.targetY = World.player.screenY;
					path = GameState.map.findPath(lastMoveX / Config.tileSize, lastMoveY / Config.tileSize,
							screenX / Config.tileSize, screenY / Config.tileSize, 80, this);

					if (path != null && path.length > 80) {
						path = null;
					}
				}
			} 
			else if (lockedEnemy == null || World.target == null || lockedEnemy != World.target) {
				// head back to the anchor when drifting too far from it
				if ((anchorDistance = Character.distance(screenX, screenY, lastMoveX, lastMoveY)) <= chaseRange + 200) {
					if (anchorDistance > chaseRange + 100
							&& (World.target == null || World.target.hp > World.target.maxHp / 10 || World.target.aggro == 0)) {
						returning = true;
					} 
					else if (anchorDistance > chaseRange
							&& (World.target == null || World.target.hp > World.target.maxHp - World.target.maxHp / 20
									|| World.target.aggro == 0)) {
						returning = true;
					}
				} 
				else {
					returning = true;
				}
			}

			if (returning) {
				returnTicks++;

				// Returning gives up after 200 checks so a blocked path cannot stall auto fighting
				// for good.
				if (returnTicks > 200) {
					returning = false;
				}
				return;
			}
			returnTicks = 0;

			Character target;

			if ((target = World.target) != null && target.kind == 0 && (lockedEnemy == null || lockedEnemy.kind == 0)) {
				if (!canAttack(target)) {
					autoAttack = 0;
					return;
				}
			} 
			else {
				if (target == null || target.isActive() || target.kind != 1 || target.alive || target.hp <= 0) {
					// A new monster is looked for within 1.5 times the sight range: 140 gives 210.
					int bestDist = sightRange * 3 / 2;
					Character nearest = null;

					for (int i = 0; i < World.actors.size(); i++) {
						Character actor;
						int dist;

						if ((actor = (Character) World.actors.get(i)) != null && actor.state != 4 && !actor.pickupSent
								&& actor.kind != 10 && actor.kind == 1
								&& (dist = Character.distance(screenX, screenY, actor.screenX, actor.screenY)) < bestDist) {
							bestDist = dist;
							nearest = actor;
						}
					}

					if (nearest != null) {
						World.target = nearest;
						noTargetTicks = 0;
					} 
					else {
						noTargetTicks++;
					}

					if (World.target != null) {
						if (World.target.kind != 1) {
							return;
						}
						World.spawnEffect((short) 24, 0, World.target.screenX, World.target.screenY, World.target.id,
								World.target.kind, (byte) 0, null);
						Painter.targetLocked = true;
					}
				}

				Character current;

				if ((current = World.target) == null || current.kind != 1) {
					return;
				}
			}

			int length = debuffTimer[0].length;

			for (int i = 0; i < length; i++) {
				// Slots are tried round robin from nextSkillSlot; in single shot mode only one
				// slot is tried, then the next single shot starts at slot 2.
				int slotIndex = (i + nextSkillSlot) % length;

				if (singleShot) {
					slotIndex = nextSkillSlot % length;
					nextSkillSlot = 2;
				}

				CursorState slot;
				Item2 skill;

				if ((slot = debuffTimer[keyMode][slotIndex]).skill != null
						&& DamageNumber.get(slot.skill.cooldownId).isReady()
						&& (skill = Item2.get(slot.skill.id)) != null && skill.type != 2
						&& scaledCost(skill.manaCost) <= mp) {
					World.target.attackWith(slotIndex);
					lastAttackTime = GameState.time;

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
	 * Switching on only takes effect when the level changes, and then records the current position
	 * as the anchor that autoFight returns to.
	 */
	public static void setAutoAttack(boolean enable) {
		if (enable) {
			if (autoAttack != attackLevel) {
				autoAttack = attackLevel;
				lastMoveX = World.player.screenX;
				lastMoveY = World.player.screenY;
			}
		} 
		else if (autoAttack > 0) {
			autoAttack = 0;
		}
	}

	private boolean hasEffect(short type) {
		for (int i = 0; i < attachments.size(); i++) {
			Effect effect;
			if ((effect = (Effect) attachments.get(i)).typeId == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Effect types 1 and 8 freeze the player.
	 */
	private boolean isFrozen() {
		for (int i = 0; i < attachments.size(); i++) {
			BaseEffect effect;
			if ((effect = (Effect) attachments.get(i)).typeId == 1 || effect.typeId == 8) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries a tile left of the spawn, then one right of it; if neither path is found within 20
	 * steps the player is placed at the left point at once.
	 */
	public final void walkToSpawn() {
		targetX = screenX;
		targetY = screenY;

		if (moveMode == 1) {
			int x = spawnX - 24;
			int y = spawnY + 24;

			path = GameState.map.findPath(x / Config.tileSize, y / Config.tileSize,
					screenX / Config.tileSize, screenY / Config.tileSize, 20, this);

			if (path == null || path.length > 20) {
				int altX = spawnX + 24;
				int altY = spawnY + 24;

				path = GameState.map.findPath(altX / Config.tileSize, altY / Config.tileSize,
						screenX / Config.tileSize, screenY / Config.tileSize, 20, this);
			}

			if (path == null || path.length > 20) {
				path = null;
				screenX = spawnX - 24;
				screenY = spawnY + 24;
				return;
			}
		} 
		else if (moveMode == 3) {
			int x = spawnX - 24;
			int y = spawnY - 48;

			path = GameState.map.findPath(x / Config.tileSize, y / Config.tileSize,
					screenX / Config.tileSize, screenY / Config.tileSize, 20, this);

			if (path == null || path.length > 20) {
				int altX = spawnX + 24;
				int altY = spawnY - 48;

				path = GameState.map.findPath(altX / Config.tileSize, altY / Config.tileSize,
						screenX / Config.tileSize, screenY / Config.tileSize, 20, this);
			}

			if (path == null || path.length > 20) {
				path = null;
				screenX = spawnX - 24;
				screenY = spawnY - 48;
			}
		}
	}

	public final void returnToSpawn() {
		targetX = screenX;
		targetY = screenY;

		int x = spawnX;
		int y = spawnY;

		path = GameState.map.findPath(x / Config.tileSize, y / Config.tileSize,
				screenX / Config.tileSize, screenY / Config.tileSize, 20, this);

		World.player.pathIndex = 1;

		if (path == null || path.length > 20) {
			path = null;
			screenX = spawnX;
			screenY = spawnY;
		}
	}

	public final void onCursorAction() {
		if (AdminOptions.altCursor) {
			GameState.cursor.snapTo(GameState.cursor.x, GameState.cursor.y);
		} else {
			GameState.cursor.moveTo(GameState.cursor.x, GameState.cursor.y);
		}
		clickState = 0;
	}

	public final void walkTo(int px, int py) {
		targetX = screenX;
		targetY = screenY;
		path = GameState.map.findPath(px / Config.tileSize, py / Config.tileSize,
				screenX / Config.tileSize, screenY / Config.tileSize, 30, this);

		World.player.pathIndex = 1;
	}

	public static void sendInventoryTickets(byte id) {
		for (int i = 0; i < itemList.size(); i++) {
			ItemEntry item;

			if ((item = (ItemEntry) itemList.get(i)).type == 7) {
				PacketSender.get().sendItemUpdate((byte) 1, item.id, item.type, item.count);
			}
		}
	}

	public static void sendStoreTickets(byte id) {
		for (int i = 0; i < storeList.size(); i++) {
			ItemEntry item;

			if ((item = (ItemEntry) storeList.get(i)).type == 7) {
				PacketSender.get().sendItemUpdate((byte) 2, item.id, item.type, item.count);
			}
		}
	}

	public final void reset() {
		keyTimers = new int[] { -1, -1, -1, -1 };
		super.reset();
	}

	/**
	 * Offline players always show the first frame; an out-of-range index also wraps to 0.
	 */
	public final void updateFrame() {
		if (frameIndex > frames.length - 1) {
			frameIndex = 0;
		}

		if (offline) {
			frameIndex = 0;
		}

		currentFrame = frames[frameIndex];
	}

	public static void updateCooldownReduction() {
		cooldownReduction = (short) (cooldownBonusB + cooldownBonusA);
	}

	public final void tickBuff() {
		int elapsed;

		// Counts the buff down by one per full second; adding 1000 instead of resetting to now
		// keeps later ticks from drifting.
		if (buffTimer > 0 && (elapsed = (int) (GameState.time - buffStartTime)) > 1000) {
			buffTimer--;
			buffStartTime += 1000L;
		}
	}

	public final void applyEffect(byte category, short effectId, short value) {
		if (activeChase != null) {
			activeChase.cancel();
		}

		ActorList g = new ActorList();
		SpawnEntry entry;

		(entry = new SpawnEntry(id, kind)).setDamage(0, hp);

		g.add(entry);

		ItemData data;
		(data = new ItemData((short) -1, effectId)).setEffect(category, effectId, value);

		castSkill(data, g);
	}

	/**
	 * Resets every static field so the class can be set up again from scratch.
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
		maxRetries = 0;
		stateFlags = 0;
		itemList = null;
		storeList = null;
		dmgFx = null;
		regenFx = null;
		partyMembers = null;
		pendingPartyMembers = null;
		skillKeys = null;
		skillLevels = null;
		debuffTimer = null;
		drawTimer = null;
		towerSlots = null;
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
		autoDonate = null;
		affectItemFilter = null;
		sendItemHash = null;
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
}
