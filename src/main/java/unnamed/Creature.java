/*
 * Creature is a monster whose look and behaviour come from a MonsterData record. The constructor
 * sets its position, hitbox and AI ranges, then calls onEvent when the data is loaded. onEvent
 * picks a shared frame table, the sprite's cell count, shadow offsets and an effect kind from the
 * data's type and key. Each tick runs the inherited update steps, the effect spawning and one AI
 * branch chosen by state and kind5. render draws a HUD placeholder until onEvent has set frenzied;
 * after that it draws one sheet cell picked from the frame table.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.SpriteImage;

public final class Creature extends Monster
{
	/**
	 * moveState last accepted for drawing in mode 4; starting at -1 makes the first frames after
	 * spawn show the turn frame.
	 */
	private int lastDir;
	/**
	 * Horizontal argument to drawShadowLayer; only used while offsetY is non-negative.
	 */
	private int offsetX2;
	/**
	 * 0 spawns nothing, 1 spawns effect 116 on a 30-frame cycle, 2 spawns effect 117 at random;
	 * set only in onEvent.
	 */
	private byte effectType;
	/**
	 * While set, render forces jumpHeight to 30 every frame, drawing the sprite 30 pixels higher.
	 */
	private boolean flashing;
	/**
	 * A negative value (the constructor's -1) turns the shadow layer off; onEvent sets it to 0 or
	 * more for the types and keys that have one.
	 */
	private int offsetY;
	/**
	 * Frames spent on the turn frame since moveState last differed from lastDir in mode 4.
	 */
	private int blinkCount;
	// Animation frame tables: one row per state, one entry per animation tick.
	public static int[][] framesType3;
	public static int[][] framesType2;
	public static int[][] framesType0;
	public static int[][] framesType2b;
	public static int[][] framesType4;
	private static int[][] framesType5;
	private static int[][] framesType6;
	private static int[][] framesType9;
	private static int[][] framesType8;
	private static int[][] framesType10;
	private static int[][] framesType11;
	private static int[][] framesType14;
	public static int[][] framesType15;
	private static int[][] framesType16;
	private static int[][] framesType17;
	private static int[][] framesType18;

	static
	{
		// The frame tables are built when the class loads, so every instance can take its table in
		// onEvent.
		Static.regClass(32);
		cinitclone();
	}

	public Creature(final short type, final int n, final int n2, final MonsterData data) {
		super(type, n, n2);
		// height and hitRadiusX start at -1 so render measures the sheet cell on its first draw
		// with a loaded sprite.
		this.lastDir = -1;
		this.offsetX2 = 0;
		this.offsetY = -1;
		this.blinkCount = 0;
		this.flashing = false;
		this.effectType = 0;
		this.spawnTime = PirateWarCanvas.frameTime;
		this.kind = 1;
		this.stance = 6;
		this.configId = data.key;
		this.typeId = type;
		// facing and moveDir keep the spawn point; tick uses them as the home position that
		// follower kinds return to.
		this.facing = n;
		this.moveDir = n2;
		this.x = n;
		this.y = n2;
		this.subType = 1;
		this.moveState = 0;
		this.height = -1;
		this.hitRadiusX = -1;
		this.attackCount = 5;
		this.homeX = 0;
		// Mode 4 uses a 3x3 hitbox and shifts homeX by -12; every other mode uses 4x4.
		if (TileMap.mode == 4) {
			this.setHitbox(3, 3);
			this.homeX = -12;
		}
		else {
			this.setHitbox(4, 4);
		}
		this.aggroRange = 60;
		// This random 100 to 150 offset is added to frameCounter in tick, so creatures with effect
		// 1 do not all spawn on the same frame.
		this.idleTicks6 = MathUtil.randomRange(100, 150);
		this.rollRange = 80;
		this.pathTimeout = 2000;
		this.attackRange = 30;
		// Unloaded data skips onEvent, so animFrames is not assigned and frenzied is not set here.
		if (data.loaded) {
			onEvent(data);
		}
		this.updateNameWidth();
	}

	@Override
	public final void render(final Graphics2 graphics) {
		// Until onEvent has assigned a frame table, only the HUD placeholder image is drawn.
		if (!this.frenzied) {
			graphics.drawImage(GameHud.hudImage39, this.x, this.y, 33);
			return;
		}
		if (this.fallen) {
			return;
		}
		this.drawStatus(graphics, -4);
		if (TileMap.mode == 4 && !PirateWarCanvas.lowGraphic) {
			// Each particle shows frame age/2, so every sheet frame lasts two ticks of age.
			for (int i = 0; i < this.effects13.size(); ++i) {
				final Particle pokeBall = (Particle)this.effects13.get(i);
				Mob.projectileSheet.drawFrame(pokeBall.age / 2, pokeBall.x, pokeBall.y, pokeBall.transform, 3, graphics);
			}
		}
		// hitWidth, copied from data.hp in onEvent, is the key used to look up the sprite sheet.
		final PositionRef sprite = Assets2.getSprite(this.hitWidth, Assets2.spriteCache, (short)1000);
		int state=this.state;
		// An out-of-range state only picks row 0 for this draw, while an out-of-range animTick is
		// reset to 0 for good.
		if (state > this.animFrames.length - 1) {
			state = 0;
		}
		if (this.animTick > this.animFrames[state].length - 1) {
			this.animTick = 0;
		}
		if (this.flashing) {
			this.jumpHeight = 30;
		}

		if (this.offsetY >= 0) {
			drawShadowLayer(graphics, this.x, this.offsetX2, this.offsetY);
		}

		if (sprite.item != null) {
			if (this.hitRadiusX < 0) {
				// The sheet is one column of targetIndex cells stacked vertically, so a 280-pixel
				// sheet with targetIndex 7 gives 40-pixel cells, and frame 3 is cut from source y
				// 120.
				this.height = SpriteImage.getCellHeight(sprite.item.image) / this.targetIndex;
				this.hitRadiusX = SpriteImage.getCellWidth(sprite.item.image);
			}
			int n = this.animFrames[state][this.animTick];
			if (TileMap.mode == 4) {
				// On a direction change, frames 1 to 3 draw row 1's first frame and the fourth
				// frame accepts the new direction; the count resets once directions match again.
				if (this.lastDir != this.moveState) {
					++this.blinkCount;
					if (this.blinkCount < 4) {
						n = this.animFrames[1][0];
					}
					else {
						this.lastDir = this.moveState;
					}
				}
				else {
					this.blinkCount = 0;
				}
			}
			// In state 4, during the last 6 ticks before timeout the sprite is drawn only on even
			// moveCount: with timeout 30, ticks 24, 26 and 28 draw and the odd ones are skipped.
			if (this.state != 4 || this.moveCount < this.timeout - 6 || this.moveCount % 2 == 0) {
				// The sprite is lifted by jumpHeight and pauseTimer and mirrored while moveState
				// is 2.
				graphics.drawRegion(sprite.item, 0, n * this.height, this.hitRadiusX, this.height, (this.moveState == 2) ? 2 : 0, this.x, this.y - this.jumpHeight - this.pauseTimer, 33);
			}
		}
	}

	@Override
	public final void tick() {
		// The inherited and movement, combat, timer and animation updates run before the AI below,
		// so the AI sees this tick's state.
		super.tick();
		this.updateMovement();
		this.updateCombat();
		this.updateTimers();
		this.updateAnimation();
		this.updateBuffs();
		if (this.state != 4) {
			if (this.effectType > 0) {
				final Creature creature = this;
				if (creature.effectType == 1) {
					// With idleTicks6 120, frameCounter 30 gives 150 % 30 = 0 (variant 0) and 45
					// gives 15 (variant 1). Before the first render, height is -1 and -1/2 is 0,
					// so the effect spawns at y.
					if ((PirateWarCanvas.frameCounter + creature.idleTicks6) % 30 == 0) {
						BattleScreen.spawnEffect((short)116, 0, creature.x, creature.y - creature.height / 2, (byte)creature.moveState, creature);
					}
					if ((PirateWarCanvas.frameCounter + creature.idleTicks6) % 30 == 15) {
						BattleScreen.spawnEffect((short)116, 1, creature.x, creature.y - creature.height / 2, (byte)creature.moveState, creature);
					}
				}
				else if (creature.effectType == 2) {
					// Two random gates limit effect 117; state 1 skips the first gate, so moving
					// creatures emit more often.
					if (creature.state == 1 || MathUtil.nextIntBelow(4) == 0) {
						if (MathUtil.nextIntBelow(2) == 0) {
							BattleScreen.spawnEffect((short)117, 0, creature.x + MathUtil.nextNonZero(10), creature.y, (byte)creature.moveState, creature);
						}
					}
				}
			}
			// States 2 and 3 run no AI branch, and idleDelay holds the creature still by zeroing
			// velocity each tick until it reaches 0.
			if (this.state != 3 && this.state != 2) {
				if (this.idleDelay > 0) {
					--this.idleDelay;
					this.velocityX = 0;
					this.velocityY = 0;
				}
				else if (this.kind5 == 9 || this.kind5 == 8 || this.kind5 == 14) {
					if (this.target != null) {
						this.moveTo(this.target.x, this.target.y);
					}
					// A follower that is not visible, with its spawn point also off screen, is put
					// straight back at the spawn point.
					if (!Actor.isVisibleTo(this) && !Actor.isOnScreen(this.facing, this.moveDir, this.hitRadiusX, this.height)) {
						this.x = this.facing;
						this.y = this.moveDir;
					}
				}
				else if (this.pathQueued) {
					// With a queued path, a running hitTimer chooses attack over chase.
					if (this.hitTimer > 0) {
						this.attackTarget();
					}
					else {
						this.chaseTarget();
					}
				}
				else {
					this.wander();
				}
			}
		}
		// Leash check runs in every state: a follower more than 200 units from its spawn point
		// snaps back.
		if ((this.kind5 == 9 || this.kind5 == 8 || this.kind5 == 14) && Actor.distanceBetween(this.x, this.y, this.facing, this.moveDir) > 200) {
			this.x = this.facing;
			this.y = this.moveDir;
		}
		// Gets the tile the creature would enter with the velocity the AI just set, so this call
		// must follow the AI branch.
		this.dodgeStep(PirateWarCanvas.mapPanel.getTileAt(this.x + this.velocityX, this.y + this.velocityY));
		this.updateEffects5();
		this.updateFacing2();
	}

	public final void onEvent(final MonsterData data) {
		// render uses hitWidth, taken from data.hp, as the sprite key; maxHp is taken from
		// data.exp.
		this.kind5 = data.type;
		this.hitWidth = data.hp;
		this.name = data.label;
		this.maxHp = data.exp;
		this.slot = data.flags;
		this.level = data.level;
		this.subKind = data.rank;
		// configId comes from data.key in the constructor; offsets set in this chain can be
		// overwritten by the type switch below, which runs afterwards.
		if (data.key == 75) {
			this.offsetY = 2;
			this.offsetX2 = -12;
			this.homeX = -4;
		}
		else if (this.configId >= 115 && this.configId <= 119) {
			this.phase = 1;
		}
		else if (this.configId == 121) {
			this.phase = 2;
		}
		else if (this.configId == 114) {
			this.offsetX2 = -2;
			this.offsetY = 0;
		}
		// In every case targetIndex is the largest frame index in the chosen table plus one (type
		// 15 uses frames 0 to 8, so 9), which render relies on to cut cells. Types without a case
		// leave animFrames unassigned.
		switch (data.type) {
			case 0: {
				this.targetIndex = 5;
				this.animFrames = Creature.framesType0;
				break;
			}
			case 1: {
				this.targetIndex = 7;
				this.animFrames = Creature.framesType2;
				break;
			}
			case 2: {
				this.targetIndex = 8;
				this.animFrames = Creature.framesType2b;
				break;
			}
			case 3: {
				this.targetIndex = 5;
				this.animFrames = Creature.framesType3;
				break;
			}
			case 4: {
				this.targetIndex = 7;
				this.animFrames = Creature.framesType4;
				// Sprite key 35 adds a shadow and the periodic effect 116.
				if (this.hitWidth == 35) {
					this.offsetY = 2;
					this.offsetX2 = -5;
					this.effectType = 1;
					break;
				}
				break;
			}
			case 5: {
				this.targetIndex = 6;
				this.animFrames = Creature.framesType5;
				break;
			}
			case 6: {
				this.targetIndex = 6;
				this.animFrames = Creature.framesType6;
				break;
			}
			case 8: {
				this.targetIndex = 2;
				this.animFrames = Creature.framesType8;
				break;
			}
			case 9: {
				this.targetIndex = 5;
				this.animFrames = Creature.framesType9;
				break;
			}
			case 10: {
				this.targetIndex = 4;
				this.animFrames = Creature.framesType10;
				break;
			}
			case 11: {
				this.targetIndex = 7;
				this.animFrames = Creature.framesType11;
				break;
			}
			case 12: {
				this.targetIndex = 6;
				this.animFrames = Creature.framesType5;
				// Type 12 reuses type 5's frames but is drawn raised by flashing.
				this.flashing = true;
				this.offsetY = 0;
				break;
			}
			case 14: {
				this.targetIndex = 4;
				this.animFrames = Creature.framesType14;
				this.offsetY = 2;
				this.offsetX2 = -12;
				this.homeX = -4;
				// Only sprite key 34 leaves homeX at 0 and adds effect 117; every other type 14
				// keeps the shadow offsets above.
				if (this.hitWidth != 34) {
					break;
				}
				this.homeX = 0;
				this.offsetY = 2;
				this.offsetX2 = -5;
				this.effectType = 2;
				break;
			}
			case 15: {
				this.targetIndex = 9;
				this.animFrames = Creature.framesType15;
				this.offsetX2 = -1;
				this.offsetY = 1;
				break;
			}
			case 16: {
				this.targetIndex = 6;
				this.animFrames = Creature.framesType16;
				this.offsetY = 3;
				this.homeX = -5;
				break;
			}
			case 17: {
				this.targetIndex = 4;
				this.animFrames = Creature.framesType17;
				this.offsetY = 0;
				this.offsetX2 = -1;
				if (this.configId == 98) {
					this.effectType = 2;
					break;
				}
				break;
			}
			case 18: {
				this.targetIndex = 4;
				this.animFrames = Creature.framesType18;
				this.offsetY = 0;
				this.offsetX2 = -1;
				break;
			}
		}
		// frenzied is only ever set here, so render keeps drawing the placeholder until a table is
		// assigned.
		if (this.animFrames != null) {
			this.frenzied = true;
		}
	}

	public static void clears() {
		// Releases the shared tables; cinitclone must run again before onEvent is called, or it
		// will assign null tables.
		Creature.framesType3 = null;
		Creature.framesType2 = null;
		Creature.framesType0 = null;
		Creature.framesType2b = null;
		Creature.framesType4 = null;
		Creature.framesType5 = null;
		Creature.framesType6 = null;
		Creature.framesType9 = null;
		Creature.framesType8 = null;
		Creature.framesType10 = null;
		Creature.framesType11 = null;
		Creature.framesType14 = null;
		Creature.framesType15 = null;
		Creature.framesType16 = null;
		Creature.framesType17 = null;
		Creature.framesType18 = null;
	}

	public static void cinitclone() {
		// Each table has 5 rows, one per state 0 to 4, and its entries are cell indices repeated
		// to set how many ticks each cell shows; row lengths differ, and render wraps animTick per
		// row.
		Creature.framesType3 = new int[][] { { 0, 0, 0, 0, 1, 1 }, { 1, 1, 0, 0, 2, 2 }, { 3, 3, 3, 3, 2, 2, 2, 2 }, { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 }, { 4, 4, 4, 4, 4, 4 } };
		Creature.framesType2 = new int[][] { { 0, 0, 0, 0, 0, 1, 1, 1 }, { 2, 2, 3, 3, 4, 4 }, { 5, 5, 5, 5, 4, 4, 4, 4 }, { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 }, { 6, 6, 6, 6, 6, 6 } };
		Creature.framesType0 = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1 }, { 1, 1, 1, 2, 2, 2 }, { 3, 3, 3, 3, 2, 2, 2, 2 }, { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 }, { 4, 4, 4, 4, 4, 4 } };
		Creature.framesType2b = new int[][] { { 0, 0, 0, 0, 0, 1, 1, 1 }, { 2, 2, 3, 3, 4, 4, 5, 5 }, { 6, 6, 6, 6, 5, 5, 5, 5 }, { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 }, { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 } };
		Creature.framesType4 = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1 }, { 2, 2, 2, 3, 3, 3, 4, 4, 4, 1, 1, 1 }, { 5, 5, 5, 5, 4, 4, 4, 4 }, { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 }, { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 } };
		Creature.framesType5 = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1 }, { 3, 3, 3, 3, 2, 2, 2, 2 }, { 3, 3, 3, 3, 4, 4, 4, 4 }, { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 }, { 5, 5, 5, 5, 5, 5 } };
		Creature.framesType6 = new int[][] { { 0, 0, 0, 0, 1, 1 }, { 3, 3, 2, 2, 1, 1 }, { 3, 3, 3, 3, 4, 4, 4, 4 }, { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 }, { 5, 5, 5, 5, 5, 5 } };
		Creature.framesType9 = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1 }, { 2, 2, 2, 3, 3, 3, 3 }, { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 }, { 4, 4, 4, 4, 4, 4 } };
		Creature.framesType8 = new int[][] { { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1 } };
		Creature.framesType10 = new int[][] { { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 1, 1 }, { 1, 1, 1, 2, 2, 2 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 } };
		Creature.framesType11 = new int[][] { { 0, 0, 0, 0, 0, 1, 1, 1 }, { 2, 2, 3, 3, 4, 4, 3, 3 }, { 5, 5, 5, 5, 4, 4, 4, 4 }, { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 }, { 6, 6, 6, 6, 6, 6 } };
		Creature.framesType14 = new int[][] { { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 } };
		Creature.framesType15 = new int[][] { { 0, 0, 0, 0, 0, 1, 1, 1 }, { 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2 }, { 4, 4, 5, 5, 5, 6, 6, 7, 7, 7 }, { 8, 8, 8, 8, 8, 8, 8, 8, 8 }, { 8, 8, 8, 8, 8, 8, 8, 8, 8 } };
		Creature.framesType16 = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2 }, { 3, 3, 3, 4, 4, 4, 4, 4 }, { 5, 5, 5, 5, 5, 5, 5, 5 }, { 5, 5, 5, 5, 5, 5, 5, 5 } };
		Creature.framesType17 = new int[][] { { 0, 0, 0, 0, 2, 2, 2, 2 }, { 1, 1, 1, 2, 2, 3, 3, 3, 2, 2 }, { 1, 1, 1, 2, 2, 3, 3, 3, 2, 2 }, { 1, 1, 1, 2, 2, 3, 3, 3, 2, 2 }, { 1, 1, 1, 2, 2, 3, 3, 3, 2, 2 } };
		Creature.framesType18 = new int[][] { { 0, 0, 0, 0, 1, 1, 1, 1 }, { 1, 1, 2, 2, 1, 1, 3, 3 }, { 1, 1, 2, 2, 1, 1, 3, 3 }, { 1, 1, 2, 2, 1, 1, 3, 3 }, { 1, 1, 2, 2, 1, 1, 3, 3 } };
	}
}
