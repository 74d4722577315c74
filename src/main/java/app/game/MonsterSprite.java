/*
 * Builds a monster actor from a MonsterData template and updates it once per call to reset. Until
 * template data is applied, only a placeholder is drawn. The constructor places it at its spawn
 * point and picks speed and width from TileMap.pathMode. reset first advances a frozen walk-in
 * started by collectTrades. It then handles stun, pending attacks and wandering, and runs the
 * shared update steps in a fixed order. The frozen flag, target and return point are state that
 * collectTrades sets and reset consumes.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class MonsterSprite extends Enemy {
	/**
	 * Position, target and return point all start at the spawn point. If attr is not yet loaded,
	 * dataLoaded stays false until applySpawnData is called.
	 */
	public MonsterSprite(final short partyIndex, final int spawnX, final int spawnY, final MonsterData attr) {
		super(partyIndex, spawnX, spawnY);
        this.spawnTime = GameCanvas.lastTickTime;
		this.teamId = 1;
		this.actorKind = 6;
		this.templateId = attr.id;
		this.partyIndex = partyIndex;
		this.spawnX = spawnX;
		this.spawnY = spawnY;
		this.posX = spawnX;
		this.posY = spawnY;
		this.targetX = spawnX;
		this.targetY = spawnY;
		this.returnX = spawnX;
		this.returnY = spawnY;
		this.facing = 1;
		this.moveDir = 0;
		this.frameTimer = 0;
		if (TileMap.pathMode == 4) {
			this.setSpeed(4, 3);
			this.bodyWidth = 100;
		} else if (TileMap.pathMode == 6) {
			this.setSpeed(3, 3);
			this.bodyWidth = 26;
		} else {
			this.setSpeed(5, 5);
			this.bodyWidth = 26;
		}
		this.attackRange2 = 60;
		this.patrolDelay = GameMath.randomInRange(100, 150);
		this.chaseRange = 80;
		this.timeout = 3000;
		this.attackCooldown = 30;
		this.stateTimer = 0;
		if (attr.loaded) {
			this.applySpawnData(attr);
		}
		this.finishInit();
	}
	/**
	 * Before data is loaded, the placeholder is drawn at the raw position rather than at screen
	 * coordinates. State 4 draws a shadow and the fallen pose raised by elevation, and hidden
	 * suppresses both kinds of drawing.
	 */
	public final void updateAndDraw(final Canvas2 c) {
		if (!this.dataLoaded) {
			c.drawImage(Painter2.sprite39, this.posX, this.posY, 33);
			return;
		}
		if (this.state == 4) {
			if (!this.hidden) {
				c.drawImage(Actor.shadowImage, this.screenX + 1, this.screenY, 3);
				this.drawFallen(c, this.screenX, this.screenY - this.elevation);
			}
		} else if (!this.hidden) {
			this.drawIcon(c, 0);
			this.drawBody(c);
			this.drawEffects(c);
		}
	}
	public final void reset() {
		this.updateStatus();
		final MonsterSprite спрайт = this;
		// A frozen monster moves by its velocity toward its target and unfreezes at speed 5 once
		// velocity reaches zero. Until then the early return below skips every other step. A speed
		// above 5 set elsewhere is clamped back to 5.
		if (спрайт.frozen) {
			спрайт.updateTarget();
			спрайт.posX += спрайт.velX;
			спрайт.posY += спрайт.velY;
			if (спрайт.velX == 0 && спрайт.velY == 0) {
				спрайт.setSpeed(5, 5);
				спрайт.frozen = false;
			}
		} else if (спрайт.moveSpeed > 5) {
			спрайт.setSpeed(5, 5);
		}
		if (this.frozen)
			return;
		// A stun counts down by one per call and holds the monster still, and state 4 skips all
		// movement logic.
		if (this.stunTimer > 0) {
			--this.stunTimer;
			this.velX = 0;
			this.velY = 0;
		} else if (this.state != 4) {
			if (this.pendingAttack != null) {
				if (this.state != 2) {
					this.updateTarget();
				}
				// The pending attack fires only within moveSpeed of the target on both axes, e.g.
				// at speed 5 a gap of 4 pixels on each axis calls execute. An attack already
				// marked done is dropped.
				if (this.pendingAttack.done) {
					this.pendingAttack = null;
				} else if (GameMath.abs(this.posX - this.targetX) < this.moveSpeed
						&& GameMath.abs(this.posY - this.targetY) < this.moveSpeed) {
					this.pendingAttack.execute();
				}
			} else if (this.state != 2 && this.state != 3
					&& this.aiPath == null) {
				// With no attack or path, the monster wanders while it or its target is visible,
				// and always in pathMode 6. Off screen it jumps straight to its target instead of
				// walking and heads back toward the return point.
				if (Actor.isOnScreen(this)
						|| Actor.isAreaOnScreen(this.targetX, this.targetY,
								this.bodyWidth, this.bodyHeight)
						|| TileMap.pathMode == 6) {
					this.wander();
				} else {
					this.posX = this.targetX;
					this.posY = this.targetY;
					this.targetX = this.returnX;
					this.targetY = this.returnY;
					this.velX = 0;
					this.velY = 0;
					if (this.state != 4) {
						this.state = 0;
					}
				}
			} else if (this.aiPath != null && this.state != 2) {
				this.state = 2;
			}
			// Terrain is sampled at the next position, not the current one.
			if (this.state != 2 && this.state != 3) {
				this.setTerrain(GameCanvas.terrain.tileAt(this.posX
						+ this.velX, this.posY
						+ this.velY));
			}
		}
		// These steps run even while stunned or in state 4. Facing is left unchanged in pathMode
		// 6.
		this.updateDeath();
		this.checkDeath();
		super.reset();
		this.updateMovement();
		this.updateAnimation();
		if (TileMap.pathMode != 6) {
			this.faceTarget();
		}
		this.updateEffects3();
	}
	/**
	 * reset keeps state 2 for as long as aiPath is set.
	 */
	public final void onAttack(final Stage rec, final ObjectList enemies) {
		this.aiPath = new Behavior(rec, this, enemies);
		this.stopAtTarget();
		this.state = 2;
	}
	public final void advanceFrame() {
		// Once frameCounter passes the last action frame, the action ends in state 0 on the first
		// idle frame, e.g. with 3 action frames a counter of 3 switches back.
		if (this.frameCounter > this.actionFrames.length - 1) {
			this.state = 0;
			this.frameCounter = 0;
			this.currentFrame = this.idleFrames[this.frameCounter];
		} else {
			this.currentFrame = this.actionFrames[this.frameCounter];
		}
	}
	public final void applyPending() {
		if (this.pendingAttack != null) {
			// Marking the attack done makes reset drop it on its next call.
			this.onAttack(this.pendingAttack.stage, this.pendingAttack.targets);
			this.pendingAttack.done = true;
		}
	}
	/**
	 * Freezes the monster at speed 10, picks a destination, and places it just outside the screen
	 * on the destination's row. reset then walks it in. If the destination itself is off screen,
	 * it unfreezes and appears there directly.
	 */
	public final void collectTrades() {
		this.frozen = true;
		this.returnX = this.posX;
		this.returnY = this.posY;
		this.velX = 0;
		this.velY = 0;
		this.setSpeed(10, 10);
		int attempts = 0;
		boolean found;
		// pick a target near the spawn point whose tile is neither 1 nor -1; after 16 tries use the spawn point
		do {
			this.targetX = this.spawnX + GameMath.randomOffset(48);
			this.targetY = this.spawnY + GameMath.randomOffset(48);
			final int tile = GameCanvas.terrain.tileAt(this.targetX, this.targetY);
			found = tile != 1 && tile != -1;
			if (++attempts > 15) {
				found = true;
				this.targetX = this.spawnX;
				this.targetY = this.spawnY;
			}
		} while (!found);
		// The monster starts 30 pixels beyond the left or right screen edge with equal chance,
		// clamped to the map's horizontal bounds.
		if (GameMath.random(2) == 0) {
			this.posX = Viewport.current.x - 30;
		} else {
			this.posX = Viewport.current.x + Screen.width + 30;
		}
		if (this.posX < 0) {
			this.posX = 0;
		}
		if (this.posX > GameCanvas.terrain.width) {
			this.posX = GameCanvas.terrain.width;
		}
		this.posY = this.targetY;
		if (!Actor.isAreaOnScreen(this.targetX, this.targetY, this.bodyWidth, this.bodyHeight)) {
			this.frozen = false;
			this.setSpeed(5, 5);
			this.posX = this.targetX;
			this.posY = this.targetY;
		}
	}
	/**
	 * exp fills both maxHp and hp, maxHp fills level, and speed fills bodyHeight. attack and
	 * defense set the costume and head parts. Setting dataLoaded ends the placeholder drawing.
	 */
	public final void applySpawnData(final MonsterData data) {
		this.kind = data.elementType;
		this.name = data.name;
		this.maxHp = data.exp;
		this.rarity = data.rarity;
		this.flags = data.flags;
		this.hp = data.exp;
		this.level = data.maxHp;
		this.bodyHeight = data.speed;
		this.costumePart = data.attack;
		this.headPart = data.defense;
		this.setSkills(data.skills);
		this.dataLoaded = true;
	}
}
