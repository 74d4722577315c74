/*
 * Resolves per-tick movement for a map actor and runs its AI and scripted mount sequences. In free
 * mode 0, updateMovement checks the cell ahead on the shared tile map and slides around blocked
 * cells. In path mode 4 it stops mounted actors that collide, and it pulls a motionless actor off
 * a step cell. updateAi sometimes retargets to a random spawn point and periodically queues a
 * skill against a nearby team 1 actor. enterState must run first to set up modes 1 to 4;
 * updateState then advances them each tick, and checkTimeout ends a sequence that has held a mount
 * too long.
 */
package app.game;

import com.dorverio.onepiece3.ObjectList;

public class CharacterBase extends Actor {

	public int frameCount = 0;

	/**
	 * Six rows of three coordinate pairs, built by cinitclone when the class loads and released by
	 * clears.
	 */
	public static short offsets[][][];

	public static void cinitclone()
	{
		offsets = new short[][][]{
		{{4,11},{16,10},{24,10}},
		{{9,9},{16,7},{23,8}},
		{{11,9},{20,8},{16,7}},
		{{7,9},{15,13},{24,10}},
		{{11,11},{16,9},{21,12}},
		{{10,11},{17,10},{23,12}}
		};
	}

	/**
	 * Counts updateState calls since the last enterState; checkTimeout acts once it passes 120.
	 */
	private int stateTicks;

	/**
	 * Runs only in mode 0. Walk flag 1 at the next position (position plus velocity) counts as
	 * blocked; flags 0 and 2 count as open. A blocked vertical move tries a one-tile sidestep
	 * left, then right; a blocked horizontal move tries a one-tile shift up, then down. A sidestep
	 * needs both the diagonal cell and the side cell on the current row to be open.
	 */
	public final void updateMovement(boolean checkPlayer)
	{
		if(mode != 0)
		{
			return;
		}

		int walkFlag;

		if((walkFlag = GameCanvas.tileMap.walkFlagAt(posX + velX, posY + velY))
				== 1)
		{
			int walkFlag2;
			walkFlag2 = GameCanvas.tileMap.cellIndexAt(posX + velX, posY + velY);
			if(velY != 0)
			{
				// The cell index modulo map width is the column, so a column above zero means a
				// left neighbour exists; e.g. width 20 and cell 40 give column 0 and skip the left
				// try.
				if(walkFlag2 % GameCanvas.tileMap.mapWidth > 0
						&& (GameCanvas.tileMap.walkFlagAt(posX + velX
								- TileMap.tileSize, posY + velY)
								== 0 || GameCanvas.tileMap.walkFlagAt(posX + velX
								- TileMap.tileSize, posY + velY)
								== 2) && (
								GameCanvas.tileMap.walkFlagAt(posX + velX
										- TileMap.tileSize, posY)
										== 0 || GameCanvas.tileMap.walkFlagAt(posX + velX
										- TileMap.tileSize, posY)
										== 2)
								)
				{
					velX = -moveSpeed;
					moveDir = 0;
					velY = 0;
				}
				else
				{
					// A column below mapWidth - 1 means a right neighbour exists; if neither side
					// is open, only the vertical component is dropped.
					if(walkFlag2 % GameCanvas.tileMap.mapWidth
							< GameCanvas.tileMap.mapWidth - 1
							&& (GameCanvas.tileMap.walkFlagAt(posX + velX
									+ TileMap.tileSize, posY + velY)
									== 0 || GameCanvas.tileMap.walkFlagAt(posX + velX
									+ TileMap.tileSize, posY + velY)
									== 2) && (
									GameCanvas.tileMap.walkFlagAt(posX + velX
											+ TileMap.tileSize, posY)
											== 0 || GameCanvas.tileMap.walkFlagAt(posX + velX
											+ TileMap.tileSize, posY)
											== 2)
									)
					{
						velX = moveSpeed;
						moveDir = 2;
						velY = 0;
					}
					else
					{
						velY = 0;
					}
				}
			}
			else if(velX != 0)
			{
				// Up is tried before down, and velX is cleared afterward in every case, so a
				// blocked horizontal move becomes a pure vertical slide or a stop.
				if((GameCanvas.tileMap.walkFlagAt(posX + velX, posY + velY
						- TileMap.tileSize) == 0 || GameCanvas.tileMap.walkFlagAt(posX + velX, posY + velY
						- TileMap.tileSize) == 2)
						&& (GameCanvas.tileMap.walkFlagAt(posX, posY + velY
								- TileMap.tileSize)
								== 0 || GameCanvas.tileMap.walkFlagAt(posX, posY + velY
								- TileMap.tileSize)
								== 2)
						)
				{
					velY = -moveSpeed;
					moveDir = 1;
				}
				else
				{
					if((GameCanvas.tileMap.walkFlagAt(posX + velX, posY + velY
							+ TileMap.tileSize) == 0 || GameCanvas.tileMap.walkFlagAt(posX + velX, posY + velY
							+ TileMap.tileSize) == 2)
							&& (GameCanvas.tileMap.walkFlagAt(posX, posY + velY
									+ TileMap.tileSize)
									== 0 || GameCanvas.tileMap.walkFlagAt(posX, posY + velY
									+ TileMap.tileSize)
									== 2)
							)
					{
						velY = moveSpeed;
						moveDir = 3;
					}
				}
				velX = 0;
			}
			// With nothing left to move on, the actor drops to idle state 0, except that state 4
			// is kept.
			if(velX == 0 && velY == 0 && state != 4)
			{
				state = 0;
			}

		}
		else if(TileMap.pathMode == 4)
		{
			if(mount != null && groupId == mount.groupId)
			{
				mount.showBubble(velX, velY);
				for(int i = 0; i < BattleScene.actors.size(); i++)
				{
					Actor actor;
					if((actor = (Actor) BattleScene.actors.get(i)) != this
							&& actor.mount != null
							&& actor.groupId == actor.mount.groupId)
					{
						if(Actor.isNear(actor.posX, actor.posY, 50, 50))
						{
							actor.mount.showBubble(0, 0);
							// The approach test works per axis: moving right needs the other actor
							// to its right, and so on; for downward moves an equal Y also counts,
							// while upward moves need the other actor's Y to be strictly smaller.
							if(GameMath.intersects(this.mount, actor.mount)
									&& (
									(velX > 0 && posX < actor.posX)
											|| (velX < 0 && posX > actor.posX)
											|| (velY > 0 && posY <= actor.posY)
											|| (velY < 0 && posY > actor.posY)

							)
									)
							{
								if(state != 4)
								{
									state = 0;
								}
								velX = 0;
								velY = 0;
								break;
							}
						}
					}
				}
			}
		}

		int currentFlag;
		// This probe runs even outside the blocked branch, whenever the actor ends the tick
		// motionless on a cell that TileMap.isUnitStep accepts.
		if(velX == 0 && velY == 0 && TileMap.isUnitStep(currentFlag = GameCanvas.tileMap.walkFlagAt(posX, posY)))
		{
			// stuck on a step cell: probe around in widening circles for a free cell
			int radius = 24;
			int direction = 0;
			boolean isWalkable;
			do
			{
				isWalkable = false;
				// Position is scaled by 1000 so the trigonometric term can be added before
				// truncating back to whole position units.
				int tmpPosX = posX * 1000 + GameMath.sin(direction) * (radius);
				int tmpPosY = posY * 1000 + GameMath.cos(direction) * (radius);
				// Probes with a negative coordinate are skipped; a hit moves the actor there and
				// clears its motion and target through stopMoving.
				if(tmpPosX >= 0 && tmpPosY >= 0 && ((walkFlag = GameCanvas.tileMap.walkFlagAt(tmpPosX / 1000, tmpPosY / 1000)) == 0 || walkFlag
						== 2))
				{
					posX = tmpPosX / 1000;
					posY = tmpPosY / 1000;
					isWalkable = true;
					stopMoving();
				}
				// Angles advance by 44 (0, 44, ..., 352: nine probes per ring) before the radius
				// grows by 24; the loop exits only after a probe finds an open cell.
				if((direction += 44) >= 360)
				{
					direction = 0;
					radius += 24;
				}
			}
			while(isWalkable == false);
		}
	}

	/**
	 * Clears velocity and sets the target to the current position; states 2 and 4 are kept, and
	 * any other state becomes idle 0.
	 */
	public void stopMoving()
	{
		velY = 0;
		velX = 0;
		targetX = posX;
		targetY = posY;
		if(state != 2 && state != 4)
		{
			state = 0;
		}

	}

	/**
	 * Replaces aiPath with a new Behavior over the given actions, then sets state 2, which
	 * updateAi's random retargeting skips and stopMoving keeps.
	 */
	public final void startBehavior(Stage stage, ObjectList actions)
	{
		aiPath = new Behavior(stage, this, actions);
		stopAtTarget();
		state = 2;
	}

	/**
	 * Any pending behavior is cancelled before the new ChaseController is appended to actionQueue;
	 * the pendingBehavior reference itself stays set.
	 */
	public void queueAction(Stage stage, ObjectList actions)
	{
		if(pendingBehavior != null)
		{
			pendingBehavior.cancel();
		}
		actionQueue.add(new ChaseController(this, actions, stage));
	}

	/**
	 * Uses two timers. On frames where frameCounter plus tickOffset is a multiple of 75, and a
	 * one-in-three roll succeeds, the actor may retarget. That also needs it to be outside state 2
	 * with a pending behavior; it then aims at a random spawn point and skips the idle count that
	 * tick. Otherwise idleTimer climbs; on reaching 81 with skills set, the actor holds position
	 * and queues one skill on the first team 1 actor within Player.attackRange3.
	 */
	public void updateAi()
	{
		if((GameCanvas.frameCounter + tickOffset) % 75 == 0
				&& GameMath.nextInt(3) == 0
				&& state != 2)
		{
			if(pendingBehavior != null)
			{
				int index = GameMath.nextInt(Actor.spawnPoints.length);
				targetX = spawnPoints[index][0];
				targetY = spawnPoints[index][1];
				return;
			}
		}
		idleTimer++;
		if(idleTimer > 80 && skillIds != null)
		{
			// The count restarts whether or not a target is found below, so an actor with no one
			// in range waits another 81 ticks.
			idleTimer = 0;
			targetX = posX;
			targetY = posY;
			ObjectList list = new ObjectList();
			for(int i = 0; i < BattleScene.actors.size(); i++)
			{
				Actor template;
				if(Actor.distance(posX, posY, (template = (Actor) BattleScene.actors.get(i)).posX, template.posY) >= Player.attackRange3
						|| template.team != 1)
				{
					continue;
				}

				Collision collision = new Collision(template.groupId, template.team);
				// Example: a target with maxHp 200 and hp 150 gives setDamage(20, 130).
				collision.setDamage(template.maxHp / 10, template.hp - template.maxHp / 10);
				list.add(collision);
				// Skills rotate: with three skill ids, spawnIndex goes 0, 1, 2 and wraps to 0.
				// Each call also cancels any pending behavior through queueAction.
				queueAction(new Stage((short) -1, skillIds[spawnIndex]), list);
				spawnIndex++;
				if(spawnIndex >= skillIds.length)
				{
					spawnIndex = 0;
				}
				break;
			}
			return;
		}

	}

	/**
	 * Yields BattleScene.radar only while the tile map's isValidCode check passes, otherwise null.
	 */
	public final TextSprite findPlayer()
	{
		if(GameCanvas.tileMap.isValidCode())
		{
			return BattleScene.radar;
		}
		return null;
	}

	public int bonusPoints = 0;

	/**
	 * Ticks counted by updateAi toward the next skill use.
	 */
	private int idleTimer;
	/**
	 * Index into skillIds for the next queued skill, wrapped at its length.
	 */
	private int spawnIndex;


	/**
	 * Advances the sequence chosen by enterState, one call per tick. Modes 1 and 3 approach a
	 * point behind the group's Fighter and jump onto it, taking it as mount. They then target 120
	 * to the right at tick 20 and die at tick 50. Modes 2 and 4 start 80 left of a given point
	 * with a new mount, jump off it, walk back to where they stood and return to mode 0. Jumps run
	 * in state 5 and are timed by frameCounter, which is zeroed at takeoff.
	 */
	public final void updateState()
	{
		if(mode == 1)
		{

			if(phase == 0)
			{
				if(state != 5)
				{
					phaseTimer++;
					// The jump starts within 48 of home or after more than 40 counted ticks, in
					// both cases only with no active action; velocity is one sixth of the
					// remaining gap per axis.
					if(activeAction == null
							&& (distance(posX, posY, homeX, homeY)
							<= 48 || phaseTimer > 40))
					{
						velX = (homeX - posX) / 6;
						velY = (homeY - posY) / 6;
						frameCounter = 0;
						state = 5;
						facing = moveDir = 2;
						phaseTimer = 0;
					}
				}
				else
				{
					// Jump height by frame: 0 gives 5, 1 gives 10, 2 and 3 give 12, 4 gives 7, 5
					// gives 2; frame 6 lands.
					if(frameCounter < 2)
					{
						jumpHeight = (frameCounter + 1) * 5;
					}
					else if(frameCounter == 2 || frameCounter == 3)
					{
						jumpHeight = 12;
					}
					else if(frameCounter > 3)
					{
						jumpHeight = 12 - (frameCounter - 3) * 5;
					}
					// Landing snaps the position to home. The group's overlay Fighter is disabled
					// and becomes the mount; without one the actor dies.
					if(frameCounter == 6)
					{
						posX = homeX;
						posY = homeY;
						targetX = posX;
						targetY = posY;
						jumpHeight = 0;
						state = 0;
						velX = 0;
						velY = 0;
						phase = 1;
						setAnimation(3, 3);
						for(int i = 0; i < BattleScene.overlays.size(); i++)
						{
							Fighter fighter;
							if((fighter = (Fighter) BattleScene.overlays.get(i)).groupId == groupId)
							{
								fighter.enabled = false;
								mount = fighter;
								break;
							}
						}
						if(mount == null)
						{
							markDead();
						}
					}
					facing = moveDir = 2;
				}

			}
			else if(phase == 1)
			{
				// phaseTimer was zeroed at takeoff, so these timings count from the landing.
				phaseTimer++;
				if(phaseTimer == 20)
				{
					setTarget(posX + 120, posY);
				}
				if(phaseTimer == 50)
				{
					markDead();
				}
			}
		}
		else if(mode == 2)
		{
			if(phase == 0)
			{
				if(state != 5)
				{
					// Mode 2 counts only ticks with no active action. It jumps within 72 of home
					// or after 10 such ticks, moving at velY 6 and handing its mount to
					// BattleScene as a displayable.
					if(activeAction == null)
					{
						phaseTimer++;
						if(distance(posX, posY, homeX, homeY)
								<= 72 || phaseTimer >= 10)
						{
							velX = 0;
							velY = 6;
							frameCounter = 0;
							state = 5;
							facing = moveDir = 2;

							if(mount != null)
							{
								BattleScene.addDisplayable(mount, true);
								mount = null;
							}
						}

					}

				}
				else
				{
					// Frame 5 is tested first, so the landing at frame 5 replaces the arc height
					// with 0 and retargets to the position saved by enterState.
					if(frameCounter == 5)
					{
						jumpHeight = 0;
						state = 0;
						velX = 0;
						velY = 0;
						phase = 1;
						setAnimation(7, 7);
						setTarget(savedX, savedY);
					}
					else if(frameCounter < 2)
					{
						jumpHeight = (frameCounter + 1) * 5;
					}
					else if(frameCounter == 2 || frameCounter == 3)
					{
						jumpHeight = 12;
					}
					else if(frameCounter > 3)
					{
						jumpHeight = 12 - (frameCounter - 3) * 5;
					}

				}

			}
			else if(phase == 1 && activeAction == null
					&& distance(posX, posY, savedX, savedY)
					<= 48)
			{
				mode = 0;
			}
		}
		else if(mode == 3)
		{
			if(phase == 0)
			{
				if(state != 5)
				{
					phaseTimer++;
					// Same as mode 1 but with a 72 range, and the landing below does not reset the
					// target.
					if(activeAction == null
							&& (distance(posX, posY, homeX, homeY)
							<= 72 || phaseTimer > 40))
					{
						velX = (homeX - posX) / 6;
						velY = (homeY - posY) / 6;
						frameCounter = 0;
						state = 5;
						facing = moveDir = 2;
						phaseTimer = 0;
					}
				}
				else
				{
					if(frameCounter < 2)
					{
						jumpHeight = (frameCounter + 1) * 5;
					}
					else if(frameCounter == 2 || frameCounter == 3)
					{
						jumpHeight = 12;
					}
					else if(jumpHeight > 3)
					{
						jumpHeight = 12 - (frameCounter - 3) * 5;
					}
					if(frameCounter == 6)
					{
						posX = homeX;
						posY = homeY;
						jumpHeight = 0;
						state = 0;
						velX = 0;
						velY = 0;
						phase = 1;
						setAnimation(3, 3);
						for(int i = 0; i < BattleScene.overlays.size(); i++)
						{
							Fighter fighter;
							if((fighter = (Fighter) BattleScene.overlays.get(i)).groupId == groupId)
							{
								fighter.enabled = false;
								mount = fighter;
								break;
							}
						}
						if(mount == null)
						{
							markDead();
						}
					}
					facing = moveDir = 2;
				}

			}
			else if(phase == 1)
			{
				phaseTimer++;
				if(phaseTimer == 20)
				{
					setTarget(posX + 120, posY);
				}
				if(phaseTimer == 50)
				{
					markDead();
				}
			}
		}
		else if(mode == 4)
		{
			if(phase == 0)
			{
				if(state != 5)
				{
					// Mode 4 has no tick fallback: it waits until within 48 of home with no active
					// action, then jumps at velY -12.
					if(activeAction == null
							&& distance(posX, posY, homeX, homeY)
							<= 48)
					{
						velX = 0;
						velY = -12;
						frameCounter = 0;
						state = 5;
						facing = moveDir = 2;

						if(mount != null)
						{
							BattleScene.addDisplayable(mount, true);
							mount = null;
						}
					}
				}
				else
				{
					if(frameCounter < 2)
					{
						jumpHeight = (frameCounter + 1) * 5;
					}
					else if(frameCounter == 2 || frameCounter == 3)
					{
						jumpHeight = 12;
					}
					else if(jumpHeight > 3)
					{
						jumpHeight = 12 - (frameCounter - 3) * 5;
					}
					if(frameCounter == 5)
					{
						jumpHeight = 0;
						state = 0;
						velX = 0;
						velY = 0;
						phase = 1;
						setAnimation(7, 7);
						setTarget(savedX, savedY);
					}
				}

			}
			else if(phase == 1 && activeAction == null
					&& distance(posX, posY, savedX, savedY)
					<= 48)
			{

				mode = 0;
			}
		}
		// Counted on every call, in any mode; this is what checkTimeout measures.
		stateTicks++;
	}

	/**
	 * The byte argument sets mode, not the state field. All per-sequence fields are reset first,
	 * so a new sequence starts with phase 0 and zeroed timers. Modes 2 and 4 use posX1 and posY1
	 * as home; modes 1 and 3 ignore them.
	 */
	public final void enterState(byte state, int posX1, int posY1)
	{
		mode = state;
		phaseTimer = 0;
		activeAction = null;
		phase = 0;
		homeX = 0;
		homeY = 0;
		stateTicks = 0;
		if(mode == 1)
		{
			for(int i = 0; i < BattleScene.overlays.size(); i++)
			{
				Fighter fighter;
				if((fighter = (Fighter) BattleScene.overlays.get(i)).groupId == groupId)
				{
					// Home sits bodyOffset behind the fighter, against its facing: a fighter at x
					// 200 with bodyOffset 16 gives 184 when moveDir is 2, else 216.
					homeX = (fighter.posX - (fighter.moveDir == 2 ? fighter.bodyOffset : -fighter.bodyOffset));
					homeY = fighter.posY;
					break;
				}
			}
			// Zero is the not-found marker, so a computed home of zero on either axis also ends
			// the sequence with a death.
			if(homeX == 0 || homeY == 0)
			{
				markDead();
				mode = 0;
				return;
			}
			setTargetOffset();
		}
		else if(mode == 2)
		{
			// The actor is moved 80 left of the given point and gets a fresh Fighter mount built
			// from its own sprites; the first overlay Fighter of its group is then removed.
			homeX = posX1;
			homeY = posY1;
			savedX = posX;
			savedY = posY;
			posY = homeY;
			posX = homeX - 80;
			mount = new Fighter(groupId, posX, posY, 0, (byte) facing);
			mount.setSprites(sprites, spriteType);
			setTargetToStart();
			for(int i = 0; i < BattleScene.overlays.size(); i++)
			{
				Fighter fighter;
				if((fighter = (Fighter) BattleScene.overlays.get(i)).groupId == groupId)
				{
					BattleScene.overlays.remove(fighter);
					break;
				}
			}
			setAnimation(3, 3);
			swayStep = 4;
		}
		else if(mode == 3)
		{
			for(int i = 0; i < BattleScene.overlays.size(); i++)
			{
				Fighter fighter;
				if((fighter = (Fighter) BattleScene.overlays.get(i)).groupId == groupId)
				{
					homeX = (fighter.posX - (fighter.moveDir == 2 ? fighter.bodyOffset : -fighter.bodyOffset));
					homeY = fighter.posY;
					break;
				}
			}
			if(homeX == 0 || homeY == 0)
			{
				markDead();
				mode = 0;
				return;
			}
			setTargetOffset();
		}
		else if(mode == 4)
		{
			homeX = posX1;
			homeY = posY1;

			savedX = posX;
			savedY = posY;
			posY = homeY;
			posX = homeX - 80;
			setTargetToStart();
			mount = new Fighter(groupId, posX, posY, 0, (byte) facing);
			mount.setSprites(sprites, spriteType);

			for(int i = 0; i < BattleScene.overlays.size(); i++)
			{
				Fighter fighter;
				if((fighter = (Fighter) BattleScene.overlays.get(i)).groupId == groupId)
				{
					BattleScene.overlays.remove(fighter);
					break;
				}
			}
			setAnimation(3, 3);
			swayStep = 4;

		}
	}

	public final void checkTimeout()
	{
		// An actor that holds a mount for more than 120 ticks outside path mode 4 leaves its
		// scripted mode. Modes 1 and 3 die; modes 2 and 4 put the mount back.
		if(mount != null && TileMap.pathMode != 4
				&& stateTicks > 120)
		{
			if(mode == 1 || mode == 3)
			{

				markDead();
			}
			else if(mode == 2 || mode == 4)
			{
				setAnimation(7, 7);
				BattleScene.addDisplayable(mount, true);
				mount = null;
				stateTicks = 0;
			}
			// Mode resets to 0 here for any mode value, not only 1 to 4.
			mode = 0;
		}
	}

	public int waitTicks;
	public int scrollSpeed;
	public ObjectList spawnQueue = new ObjectList();
	public ObjectList eventQueue = new ObjectList();


	/**
	 * Used by modes 2 and 4, whose actor starts 80 left of home, so the walk to home comes before
	 * the jump.
	 */
	public void setTargetToStart()
	{
		targetX = homeX;
		targetY = homeY;
	}

	public void markDead()
	{
		dead = true;
	}

	/**
	 * Mode 1 targets 24 left of home and 24 greater in Y; mode 3 targets 24 left and 48 smaller in
	 * Y. Other modes leave the target unchanged, and the jump in updateState covers the last
	 * stretch.
	 */
	public void setTargetOffset()
	{
		if(mode == 1)
		{
			targetX = homeX - 24;
			targetY = homeY + 24;
		}
		else if(mode == 3)
		{
			targetX = homeX - 24;
			targetY = homeY - 48;
		}
	}

	public void setTarget(int targetX, int targetY)
	{
		this.targetX = targetX;
		this.targetY = targetY;
	}

	/**
	 * Releases the offsets table; cinitclone rebuilds it.
	 */
	public static void clears()
	{
		offsets = null;
	}

	/**
	 * Registers the class through Static.regClass and fills offsets when the class loads.
	 */
	static
	{
		Static.regClass(76);
		cinitclone();
	}
}
