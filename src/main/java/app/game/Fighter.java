/*
 * Battle-screen combatant that stacks body parts, a weapon icon, a ground ring and short-lived
 * effect particles around one position. Each frame, reset advances the particles, the idle bob and
 * a position cooldown. updateAndDraw then paints back-layer particles and part 0, then parts 1 and
 * 2 with the weapon and facing part, then part 3, the ring and front-layer particles. Particles
 * share the shots list, and their state picks the layer: -1 is behind the body, 0 or more is in
 * front. The static images are shared by every fighter; clears drops them and zeroes groundY, and
 * initStatics sets groundY back to 12.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import app.game.com.dorverio.onepiece.Image;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class Fighter extends MapTrigger
{
	// 角色离地面的距离
	public static int groundY = 12;
	// 正在死亡的NPC的图片
	public static Image deathFrames;
	// 待机动作图片
	public static Image standFrames;
	// 攻击动作图片
	public static Image attackFrames;
	// 隐藏图片
	public static Image guardFrames;
	// 战斗前的特效
	public static SpriteImage effects6;
	// 战斗特效图片
	public static SpriteImage burstEffects;
	// 战斗特效图片
	public static SpriteImage smokeEffects;
	// 战斗特效疾走的图片
	public static SpriteImage auraEffects;
	// 05才有的图片
	public static SpriteImage altEffects;
	/**
	 * One sprite id per body layer: index 0 is drawn in drawShots, 1 and 2 in drawParts, 3 in
	 * drawBody; a null array skips all four layers and the weapon.
	 */
	public short[] partSprites = {0, 1, 2, 3};
	/**
	 * -1 means no weapon icon; only the constructor sets it, from the unit's pet.
	 */
	private short weaponId = -1;
	public ObjectList shots = new ObjectList();
	/**
	 * Cleared by releaseShots and set again by spawnShot, so a second release with no new shot in
	 * between leaves the particles alone.
	 */
	private boolean shotsActive = true;
	public boolean enabled = true;
	/**
	 * Horizontal shift toward the facing side, +12 for facing 2 and -12 otherwise; spawn position,
	 * particles and bubbles all use it.
	 */
	public int bodyOffset = 12;
	public int bubbleX;
	public int bubbleY;
	public int bubbleTime;
	public int bubbleSize;
	/**
	 * Picks the part drawn at index 100+facing; -1 is drawn as 3.
	 */
	private byte facing2 = (byte) 2;
	/**
	 * Frames left before reset starts taking posY from PacketHandler.counter; setPosition restarts
	 * it at 40.
	 */
	private int cooldown = 40;
	private int drift = 3;
	/**
	 * Accumulated bob; jumpHeight is this divided by 10.
	 */
	private int wobble;

	static
	{
		Static.regClass(4);
		initStatics();
	}

	public static void initStatics()
	{
		groundY = 12;
	}

	// 实例化战斗画面角色信息
	public Fighter(short unitId, int startX, int startY, int extra, byte facing)
	{
		hitWidth = 100;
		hitHeight = 70;
		this.unitId = unitId;
		state5 = 1;

		groundOffset = -50;
		posX = startX;
		// Shift toward the facing side, e.g. x 100 with facing 2 gives 112, and any other facing
		// gives 88.
		posX += facing == 2 ? bodyOffset : -bodyOffset;
		posY = startY;
		shadowY = posY + groundOffset;
		jumpHeight = 0;
		moveDir = (byte) (facing == 2 ? 2 : 0);

		// 获取角色宠物
		Actor actor;
		if ((actor = Actor.findActor(unitId, (byte) 0)) != null && actor.pet != null)
		{
			// The pet's weapon is copied only when the current and last screens differ; otherwise
			// weaponId stays -1.
			if (GameCanvas.currentScreen != GameCanvas.lastScreen)
			{
				Pet pet = actor.pet;
				weaponId = pet.weaponId;
			}
		}
	}

	// 直接设置角色资源
	public final void setSprites(short[] sprites, byte facing)
	{
		partSprites = sprites;
		facing2 = facing;
	}

	public final void updateAndDraw(Canvas2 j)
	{
		if (enabled)
		{
			// Call order sets the layers, from the back particles and part 0 up to part 3, the
			// ring and the front particles.
			drawShots(j);
			drawParts(j);
			drawEffects(j);
		}
	}

	// 每一帧更新角色的战斗状态
	public final void reset()
	{
		updateShots();
		updateDrift();
		// While cooldown is positive, the posY from setPosition holds; once it reaches 0, posY
		// follows PacketHandler.counter every frame.
		if (cooldown <= 0)
		{
			posY = PacketHandler.counter;
		}
		// Recomputed after any posY change so that shadowY stays posY + groundOffset.
		shadowY = posY + groundOffset;
	}

	// 设置角色的位置
	public final void setPosition(int startX, int y, int jump, byte facing)
	{
		posY = y;
		jumpHeight = jump;
		moveDir = (byte) ((facing == 2 ? 2 : 0));
		posX = startX;
		posX += facing == 2 ? bodyOffset : -bodyOffset;
		showBubble(0, 0);
		// Holds the new posY for 40 reset calls before the counter takes over.
		cooldown = 40;
	}

	// 攻击的时候
	public final void spawnShot(int x, int y, int kind, byte palette, int velX)
	{
		// Re-arms releaseShots even when low graphics skips creating the particle.
		shotsActive = true;
		if (!GameCanvas.lowGraphic)
		{
			Particle p1 = new Particle();
			p1.kind = kind;
			if (kind == -1)
			{
				// Kind -1 keeps its own x only to age it; it is always drawn 37 px toward the
				// facing side of the fighter, wherever the fighter is.
				p1.x = posX;
				p1.y = posY;
				p1.velX = velX;
				p1.frameDiv = 3;
			}
			else if (kind == 0)
			{
				// Starts a random GameMath.randomInRange(20, 48) distance ahead of x on the facing
				// side.
				int offset = GameMath.randomInRange(20, 48);
				p1.x = x + (moveDir == 2 ? offset : -offset);
				p1.y = y + groundY - 3 + jumpHeight / 2;
				p1.velX = velX;
				p1.frameDiv = 2;
			}
			else if (kind == 1)
			{
				// Adds nextNonZero(30) jitter on top of the body offset.
				int jitter = GameMath.nextNonZero(30);
				p1.x = x + (moveDir == 2 ? bodyOffset : -bodyOffset) + jitter;
				p1.y = y + groundY - 3 + jumpHeight / 2;
				p1.velX = velX;
				p1.frameDiv = 3;
			}
			else if (kind == 2)
			{
				p1.x = x + (moveDir == 2 ? bodyOffset : -bodyOffset);
				p1.y = y + groundY - 4 + jumpHeight / 2;
				p1.velX = velX;
				p1.frameDiv = 3;
				// Kind 2 starts in the back layer, so drawShots paints it behind the body with
				// burstEffects.
				p1.state = -1;
			}

			p1.palette = palette;
			// Seven animation frames of life: frameDiv 3 lasts 21 updates, and frameDiv 2 lasts
			// 14.
			p1.lifespan = 7 * p1.frameDiv;
			shots.add(p1);
		}
	}

	// 角色战斗的时候的特效
	public final void drawShots(Canvas2 j)
	{
		// Only back-layer particles (state -1) are drawn here. Frame index is age / frameDiv %
		// frameCount; e.g. age 10, frameDiv 3 and 4 frames gives frame 3.
		for (int i1 = 0; i1 < shots.size(); i1++)
		{
			Particle p1;
			if ((p1 = (Particle) shots.get(i1)).state == -1)
			{
				if (p1.kind == 2)
				{
					SpriteImage sprite = burstEffects;
					sprite.drawFrame(p1.age / p1.frameDiv % sprite.frameCount, p1.x, p1.y, p1.palette, 3, j);
				}
				else if (p1.kind == -1)
				{
					SpriteImage sprite = effects6;
					// altEffects replaces effects6 once the sky stage has started.
					if (SkyScene.stageStarted)
					{
						sprite = altEffects;
					}

					// Anchored to the fighter rather than to the particle, and mirrored by moveDir
					// in place of the particle's palette.
					sprite.drawFrame(p1.age / p1.frameDiv % sprite.frameCount, posX + (moveDir == 2 ? 37 : -37), posY + jumpHeight / 2 + groundY - 3, moveDir, 3, j);
				}
				else
				{
					SpriteImage sprite = effects6;
					if (SkyScene.stageStarted)
					{
						sprite = altEffects;
					}

					sprite.drawFrame(p1.age / p1.frameDiv % sprite.frameCount, p1.x, p1.y, p1.palette, 3, j);
				}
			}
		}

		if (partSprites != null)
		{
			// Part 0 is drawn after the back particles so it covers them.
			SpriteDrawer.drawPart(j, partSprites[0], 0, posX, posY, jumpHeight, moveDir);
		}
	}

	// 角色在地图上的显示效果
	public final void drawParts(Canvas2 j)
	{
		if (partSprites != null)
		{
			SpriteDrawer.drawPart(j, partSprites[1], 1, posX, posY, jumpHeight, moveDir);
			SpriteDrawer.drawPart(j, partSprites[2], 2, posX, posY, jumpHeight, moveDir);
			// 设置了武器
			if (weaponId >= 0)
			{
				ItemRef icon;
				if ((icon = PotionItem.lookupLargeIcon(weaponId)) != null && icon.info != null)
				{
					// 图标随帧数左右轻微摆动
					int i1 = GameCanvas.frameCounter;
					int i2;
					int i3 = -(i2 = 16 - i1 / 6 % 2);
					if (moveDir == 2)
					{
						i3 = i2;
					}

					j.drawImage(icon.info, posX + i3, posY - 30 - jumpHeight, 3);
				}
			}

			byte facing = facing2;
			if (facing2 == -1)
			{
				facing = (byte) 3;
			}
			// The facing part uses index facing+100, so facing 2 draws 102 and -1 draws 103.
			SpriteDrawer.drawPart(j, (short) 0, facing + 100, posX, posY, jumpHeight, moveDir);
		}
	}

	public final void drawDeath(Canvas2 j)
	{
		j.drawRegion(deathFrames, 0, 0, 59, 39, moveDir, posX, posY + groundY - 6 - jumpHeight, 0x21);
	}

	public final void drawEffects(Canvas2 j)
	{
		byte b = (byte) 0;
		// With a visible menu the current phase code is passed, so drawBody skips front particles;
		// otherwise 0 is passed, so they show only while GameCanvas.phaseCode is nonzero.
		if (GameCanvas.activeMenu != null && GameCanvas.activeMenu.visible)
		{
			b = GameCanvas.phaseCode;
		}

		drawBody(j, b);
	}

	/**
	 * 绘制角色的前层部件、脚下光圈和前景特效
	 *
	 * @param phaseCode 战斗阶段码, 与当前阶段相同时不绘制前景特效
	 */
	public final void drawBody(Canvas2 j, byte phaseCode)
	{
		if (partSprites != null)
		{
			SpriteDrawer.drawPart(j, partSprites[3], 3, posX, posY, jumpHeight, moveDir);
		}

		Image attackSet;
		int ii;
		int jj;
		if (!GameCanvas.lowGraphic)
		{
			int yy = posY;
			byte b1 = phaseCode;
			ii = posX;
			jj = yy;

			// Code 0 picks the stand ring. During the sky stage it picks the guard ring instead,
			// or no ring when the player's actionMode is 2. Any other code picks the attack ring.
			if (b1 == 0)
			{
				if (SkyScene.stageStarted)
				{
					if (BattleScene.player.actionMode != 2)
					{
						attackSet = guardFrames;
						int animCount = 2; // 动画帧总数
						int frameW = 78; // 每一帧的宽度
						int frameH = 12; // 每一帧的高度
						int animSpeed = 12; // 播放速度
						// Two 78x12 rows stacked vertically, switching every 12 frames:
						// frameCounter 30 shows row 0, and 40 shows the row at y 12.
						j.drawRegion(attackSet, 0, frameH * (GameCanvas.frameCounter / animSpeed % animCount), frameW, frameH, moveDir, ii, jj + groundY + 2, 3);
					}
				}
				else
				{
					attackSet = standFrames;
					int animCount = 2; // 动画帧总数
					int frameW = 78; // 每一帧的宽度
					int frameH = 12; // 每一帧的高度
					int animSpeed = 12; // 播放速度
					j.drawRegion(attackSet, 0, frameH * (GameCanvas.frameCounter / animSpeed % animCount), frameW, frameH, moveDir, ii, jj + groundY + 2, 3);
				}
			}
			else
			{
				attackSet = attackFrames;
				int animCount = 2; // 动画帧总数
				int frameW = 78; // 每一帧的宽度
				int frameH = 12; // 每一帧的高度
				int animSpeed = 12; // 播放速度
				j.drawRegion(attackSet, 0, frameH * (GameCanvas.frameCounter / animSpeed % animCount), frameW, frameH, moveDir, ii, jj + groundY + 2, 3);
			}
		}

		// Part 3 and the ring are already drawn; only the front particles depend on the phase
		// code.
		if (phaseCode == GameCanvas.phaseCode)
		{
			return;
		}

		for (ii = 0; ii < shots.size(); ii++)
		{
			Particle p1;
			// State 0 or above is the front layer, painted over the body and ring.
			if ((p1 = (Particle) shots.get(ii)).state >= 0)
			{
				if (p1.kind == 2)
				{
					SpriteImage sprite = burstEffects;
					sprite.drawFrame(p1.age / p1.frameDiv % sprite.frameCount, p1.x, p1.y, p1.palette, 3, j);
				}
				else if (p1.kind == -1)
				{
					SpriteImage sprite = effects6;
					if (SkyScene.stageStarted)
					{
						sprite = altEffects;
					}

					sprite.drawFrame(p1.age / p1.frameDiv % sprite.frameCount, posX + (moveDir == 2 ? 37 : -37), posY + jumpHeight / 2 + groundY - 3, moveDir, 3, j);
				}
				else
				{
					SpriteImage sprite = effects6;
					if (SkyScene.stageStarted)
					{
						sprite = altEffects;
					}

					sprite.drawFrame(p1.age / p1.frameDiv % sprite.frameCount, p1.x, p1.y, p1.palette, 3, j);
				}
			}
		}
	}

	// 战斗每一帧的更新
	public final void updateShots()
	{
		for (int i1 = 0; i1 < shots.size(); i1++)
		{
			Particle p;
			(p = (Particle) shots.get(i1)).x += p.velX;
			++p.age;
			if (p.age >= p.lifespan)
			{
				shots.remove(p);
			}
		}

		// cooldown stops at 0, which reset treats as the signal to follow the counter.
		if (cooldown > 0)
		{
			--cooldown;
		}
	}

	public final void updateDrift()
	{
		// When nextInt(40) returns 0, a new direction of +3 or -3 is chosen at random.
		if (GameMath.nextInt(40) == 0)
		{
			if (GameMath.nextInt(2) == 0)
			{
				drift = 3;
			}
			else
			{
				drift = -3;
			}
		}

		// These bounds force a turn, so from 0 with drift 3 wobble runs 3, 0, -3 ... -33, -30 and
		// back, keeping jumpHeight between -3 and 0 even after random flips.
		if (wobble > 0 && drift > 0)
		{
			drift = -3;
		}
		else if (wobble < -30 && drift < 0)
		{
			drift = 3;
		}

		jumpHeight = (wobble += drift) / 10;
	}

	/**
	 * 按角色朝向设置气泡区域
	 */
	public final void showBubble(int offsetX, int offsetY)
	{
		// ii is bodyOffset-10 (2) for facing 2 and 10-bodyOffset (-2) otherwise; posX 100 gives
		// bubbleX 68 + offsetX for facing 2, or 72 + offsetX otherwise.
		int ii = bodyOffset;
		int jj = 10;
		if (moveDir == 2)
		{
			ii -= jj;
		}
		else
		{
			ii = -bodyOffset + jj;
		}

		bubbleX = posX - ii - 30 + offsetX;
		bubbleTime = 60;
		bubbleY = posY + offsetY;
		bubbleSize = 8;
	}

	/**
	 * 按角色朝向设置较大的气泡区域
	 */
	public final void showAltBubble()
	{
		// Same shape with 15 instead of 10: posX 100 gives bubbleX 89 for facing 2 (ii -3) or 83
		// otherwise (ii 3), with bubbleY 6 less than posY for 90 ticks.
		int ii = bodyOffset;
		int jj = 15;
		if (moveDir == 2)
		{
			ii -= jj;
		}
		else
		{
			ii = -bodyOffset + jj;
		}

		bubbleX = posX - ii - 14;
		bubbleTime = 90;
		bubbleY = posY - 6;
		bubbleSize = 12;
	}

	// 关闭所有战斗效果
	public final void releaseShots()
	{
		// Moves every particle to the back layer so drawShots paints them behind the body until
		// they expire.
		if (shotsActive)
		{
			int i1 = 0;

			while (i1 < shots.size())
			{
				Particle p;
				(p = (Particle) shots.get(i1)).state = -1;
				++i1;
			}
		}

		shotsActive = false;
	}

	/**
	 * 判断角色是否在当前显示区域内
	 * 用于绘制时的可见性判断
	 */
	public final boolean isOnScreen()
	{
		// The box is centred on posX+centerOffset and hitWidth wide (100 gives 50 px each side).
		// Its bottom is at posY+jumpHeight+10 and it is hitHeight tall. It is tested for overlap
		// with the screen-sized camera rectangle.
		if (posX + centerOffset + hitWidth / 2 >= Scene.camera.x && posX + centerOffset - hitWidth / 2 <= Scene.camera.x + Screen.screenWidth && posY + jumpHeight + 10 >= Scene.camera.y && posY + jumpHeight + 10 - hitHeight <= Scene.camera.y + Screen.screenHeight)
		{
			return true;
		}

		return false;
	}

	public static void clears()
	{
		groundY = 0;
		deathFrames = null;
		standFrames = null;
		attackFrames = null;
		guardFrames = null;
		effects6 = null;
		burstEffects = null;
		smokeEffects = null;
		auraEffects = null;
		altEffects = null;
	}
}
