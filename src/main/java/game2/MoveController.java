/*
 * Walks a unit into reach of the creature standing on the first path node's tile, then carries out
 * the action described by an AttackInfo. moveTowardTarget and startMove each advance the approach
 * by one step, counted in stepCount. Either one hands over to finishMove once the target is within
 * moveParams.range and inside the angle window from AttackInfo.angleTable, or when its step limit
 * is hit. finishMove adjusts positions at close range, queues the action and sends packets for the
 * local player (WorldScene.gameState), then calls unit.onSend and sets done to tell the owner the
 * controller is finished.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;

public class MoveController {
	private Creature2 unit;
	public Creature2 target;
	public ObjectList path;
	public AttackInfo moveParams;
	public boolean done;
	private boolean blocked;
	private int stepCount;
	
	public MoveController(Creature2 unit, ObjectList pathNodes, AttackInfo params) {
		done = false;
		blocked = false;
		stepCount = 0;
		this.unit = unit;
		path = pathNodes;
		moveParams = params;
		// path must hold at least one node; the creature standing on its tile becomes the target.
		SpawnEntry pathNode = (SpawnEntry) path.get(0);
		target = Creature2.findAt((int) pathNode.tileX, pathNode.tileY);
		if (moveParams.mode != 0) {
			return;
		}
		// In mode 0 the controller stays pending only when the unit and the target both fail
		// isMovable and the path is non-empty; otherwise it is done at once.
		if (this.unit != null && !this.unit.isMovable() && ((path != null && path.size() != 0) || moveParams.mode == 3) && target != null && !target.isMovable()) {
			if (this.unit != WorldScene.gameState) {
				moveParams.apply();
				unit.idleTimer = -1;
			}
			return;
		}
		done = true;
	}
	
	public final void moveTowardTarget() {
		if (moveParams.mode != 0) {
			finishMove();
			return;
		}
		if (target == null || blocked) {
			done = true;
			return;
		}
		int distXZ = Creature2.distanceBetween(unit.posX, unit.posY, target.posX, target.posY);
		int angle = MathUtil.atan2(unit.posX - target.posX, unit.posY - target.posY);
		// Ends when the target is in range, inside the angle window and the unit has no path left
		// to walk, or after two steps whatever the distance.
		if ((MathUtil.abs(distXZ) < moveParams.range && isInAngleRange(angle) && unit.pathPoints == null) || stepCount >= 2) {
			finishMove();
			return;
		}
		stepCount++;
		int offsetIndex = 0;
		int offset = 0;
		int offsetStep = 64;
		if (64 > moveParams.range - 8) {
			offsetStep = moveParams.range - 8;
		}
		int stepRange = 5;
		int baseAngle = 0;
		// The angle step is a twelfth of the table window and the base angle is half the
		// difference of its two ends; entries 30 and 60 give a step of 7 and a base of 15. Past
		// the end of the table the defaults are 5 and 0.
		if (moveParams.tableIndex < AttackInfo.angleTable.length) {
			int rangeWidth = AttackInfo.angleTable[moveParams.tableIndex][0] + AttackInfo.angleTable[moveParams.tableIndex][1];
			stepRange = rangeWidth / 12;
			baseAngle = (AttackInfo.angleTable[moveParams.tableIndex][1] - AttackInfo.angleTable[moveParams.tableIndex][0]) / 2;
		}
		// Probing starts at 180 minus the base angle when the unit is left of the target, and at
		// the base angle otherwise.
		int heading = baseAngle + 360;
		if (unit.posX < target.posX) {
			heading = 180 - baseAngle;
		}
		int xPos;
		int zPos;
		// probe positions around the target until one is walkable
		while (true) {
			xPos = target.posX + offsetStep * MathUtil.cos(MathUtil.normalizeAngle(heading + offset)) / 1000;
			zPos = target.posY + offsetStep * MathUtil.sin(MathUtil.normalizeAngle(heading + offset)) / 1000;
			int collisionFlag = GameCanvas.map.walkableAt(xPos, zPos);
			if (offsetIndex % 2 == 0) {
				// Offsets fan out alternately around the heading. With a step of 7 the first six
				// probes use 0, +7, -14, +21, -28 and +35 degrees, then the heading flips at
				// radius 40.
				offset = (offsetIndex % 6 + 1) * stepRange;
			} else {
				offset = -(offsetIndex % 6 + 1) * stepRange;
			}
			if (++offsetIndex == 6) {
				offsetStep = 40;
				if (40 > moveParams.range - 8) {
					offsetStep = moveParams.range - 8;
				}
				heading = heading == 180 - baseAngle ? baseAngle + 360 : 180 - baseAngle;
				offset = 0;
			}
			// After twelve rejected probes it gives up, aims at angle 0 from the target and clears
			// the unit's path.
			if (offsetIndex > 12) {
				xPos = target.posX + offsetStep * MathUtil.cos(MathUtil.normalizeAngle(0)) / 1000;
				zPos = target.posY + offsetStep * MathUtil.sin(MathUtil.normalizeAngle(0)) / 1000;
				unit.pathPoints = null;
				break;
			}
			if (offsetIndex % 2 == 0 && offsetStep < moveParams.range - 8 - TileMap.tileSize / 2) {
				offsetStep += TileMap.tileSize / 2;
			}
			// walkableAt results of -1 and 1 reject a spot; any other value accepts it.
			if (collisionFlag != -1 && collisionFlag != 1) {
				break;
			}
		}
		if (unit == WorldScene.gameState) {
			target.pushDir = 10;
			WorldScene.gameState.pathBlocks = 0;
			WorldScene.gameState.pathProgress = 0;
			WorldScene.gameState.targetX = WorldScene.gameState.posX;
			WorldScene.gameState.targetY = WorldScene.gameState.posY;
			WorldScene.gameState.hadPath = 0;
			if (WorldScene.gameState.pathPoints != null) {
				WorldScene.gameState.hadPath = 1;
			}
			// A path longer than 16 points marks the controller blocked, so the next call ends it.
			WorldScene.gameState.pathPoints = GameCanvas.map.findPath(xPos / TileMap.tileSize, zPos / TileMap.tileSize, WorldScene.gameState.posX / TileMap.tileSize, WorldScene.gameState.posY / TileMap.tileSize, 16, WorldScene.gameState);
			if (WorldScene.gameState.pathPoints != null && WorldScene.gameState.pathPoints.length > 16) {
				blocked = true;
				WorldScene.gameState.pathPoints = null;
			} else {
				// With no path the player heads straight for the spot. It snaps onto the spot and
				// finishes when closer than twice maxSpeedX, so a speed of 4 snaps within 8
				// pixels.
				if (WorldScene.gameState.pathPoints == null) {
					WorldScene.gameState.targetX = xPos;
					WorldScene.gameState.targetY = zPos;
					int dist = Creature2.distanceBetween(WorldScene.gameState.posX, WorldScene.gameState.posY, WorldScene.gameState.targetX, WorldScene.gameState.targetY);
					if (dist < WorldScene.gameState.maxSpeedX << 1) {
						WorldScene.gameState.posX = xPos;
						WorldScene.gameState.posY = zPos;
						finishMove();
					} else {
						WorldScene.gameState.idleLocked = true;
					}
				}
				if (xPos <= WorldScene.gameState.posX) {
					WorldScene.gameState.moveDir = 0;
				} else {
					WorldScene.gameState.moveDir = 2;
				}
			}
		} else {
			unit.targetX = xPos;
			unit.targetY = zPos;
		}
	}
	
	private boolean isInAngleRange(int angle) {
		short angleMin = 30;
		short angleMax = 30;
		if (moveParams.tableIndex < AttackInfo.angleTable.length) {
			angleMin = AttackInfo.angleTable[moveParams.tableIndex][0];
			angleMax = AttackInfo.angleTable[moveParams.tableIndex][1];
		}
		// True within the window around 180 degrees (180 - max to 180 + min) or around 0 (from 360
		// - min, or up to max). Min 30 and max 60 accept 120 to 210, and 330 through 0 to 60.
		if ((MathUtil.normalizeAngle(angle) <= 180 + angleMin && MathUtil.normalizeAngle(angle) >= 180 - angleMax) || MathUtil.normalizeAngle(angle) >= 360 - angleMin || MathUtil.normalizeAngle(angle) <= angleMax) {
			return true;
		}
		return false;
	}
	
	public final void finishMove() {
		if (unit == null) {
			done = true;
			return;
		}
		if (moveParams.mode == 3) {
			unit.onSend(moveParams, path);
			done = true;
			return;
		}
		if (moveParams.mode == 0 && TileMap.mapMode != 4 && target != null) {
			int dist = Creature2.distanceBetween(unit.posX, unit.posY, target.posX, target.posY);
			// At close range (32, or 48 for class 5) the unit jumps to the far side one time in
			// eight, flips facing and spawns a bullet. Otherwise class 5 backs off to 48 on its
			// own side, and other units push the target to 32 away.
			if (dist <= 32 || (dist <= 48 && unit.classId == 5)) {
				if (MathUtil.randomBelow(8) == 0) {
					if (unit.classId == 5) {
						if (unit.posX < target.posX) {
							unit.posX = target.posX + 48;
						} else {
							unit.posX = target.posX - 48;
						}
					} else if (unit.posX < target.posX) {
						unit.posX = target.posX + 32;
					} else {
						unit.posX = target.posX - 32;
					}
					unit.facingDir = unit.facingDir == 0 ? 2 : 0;
					WorldScene.spawnBullet((short) 56, 0, unit.posX, unit.posY, unit.typeId, unit.teamId, (byte) unit.facingDir, unit);
				} else if (unit.classId == 5) {
					if (unit.posX < target.posX) {
						unit.posX = target.posX - 48;
					} else {
						unit.posX = target.posX + 48;
					}
				} else if (unit.posX < target.posX) {
					target.posX = unit.posX + 32;
				} else {
					target.posX = unit.posX - 32;
				}
			}
		}
		if (unit == WorldScene.gameState && TileMap.mapMode != 3) {
			WorldScene.gameState.setEffect(moveParams.effect);
			Player.queueAction(moveParams.actionCode, moveParams.paramA, moveParams.paramB);
			// Non-zero modes report through sendItemIds and mode 0 through sendItemList; both need
			// a target.
			if (moveParams.mode != 0) {
				if (target != null) {
					ServerPacketSender.getInstance().sendItemIds(moveParams.skillId, target.teamId, path);
				}
			} else {
				if (target != null) {
					ServerPacketSender.getInstance().sendItemList(moveParams.skillId, target.teamId, path);
				}
				if (moveParams.phase == 0) {
					GameHud.markerIndex = ++Player.lastMana;
					GameHud.markerTimer = 0;
				}
			}
		}
		unit.onSend(moveParams, path);
		done = true;
	}
	
	public final void startMove() {
		if (moveParams.mode != 0) {
			// Mode 2 takes two calls. The first sets the walk target from moveParams; the second
			// spawns a bullet at that point if the unit is still 24 or more away, then finishes.
			if (moveParams.mode == 2) {
				if (stepCount == 0) {
					stepCount = 1;
					unit.targetX = moveParams.targetX;
					unit.targetY = moveParams.targetY;
				} else {
					int dist = Creature2.distanceBetween(unit.posX, unit.posY, moveParams.targetX, moveParams.targetY);
					if (dist >= 24) {
						WorldScene.spawnBullet((short) 56, 0, moveParams.targetX, moveParams.targetY, unit.typeId, unit.teamId, (byte) unit.moveDir, unit);
					}
					finishMove();
				}
			} else {
				finishMove();
			}
			return;
		}
		if (target == null) {
			done = true;
			return;
		}
		// A second call in mode 0 finishes and stops the unit where it stands.
		if (stepCount == 1) {
			finishMove();
			unit.targetX = unit.posX;
			unit.targetY = unit.posY;
			return;
		}
		int dist = Creature2.distanceBetween(unit.posX, unit.posY, target.posX, target.posY);
		int angle = MathUtil.atan2(unit.posX - target.posX, unit.posY - target.posY);
		if (MathUtil.abs(dist) < moveParams.range && isInAngleRange(angle)) {
			finishMove();
			return;
		}
		stepCount = 1;
		int dir = 180;
		// Otherwise the unit walks to a point 5 inside the range, directly left or right of the
		// target at random.
		int stepRange = moveParams.range - 5;
		if (MathUtil.randomBelow(2) == 0) {
			dir = 0;
		}
		int targetX = target.posX + stepRange * MathUtil.cos(MathUtil.normalizeAngle(dir)) / 1000;
		int targetZ = target.posY + stepRange * MathUtil.sin(MathUtil.normalizeAngle(dir)) / 1000;
		unit.targetX = targetX;
		unit.targetY = targetZ;
	}
	
	public MoveController() {
	}
	
	public static int[][] createGrid(int rows, int cols) {
		int[][] grid = new int[rows][2];
		return grid;
	}
}
