/*
 * Moves an actor to a spot beside its target before starting a Stage behavior on it. The
 * constructor resolves the target from the first waypoint and decides whether a chase is needed;
 * step() or fleeFromTarget() is then called repeatedly until finished becomes true. Both share
 * stuckCount and end through complete(), which may nudge positions, sends packets and updates wave
 * state for the player, and starts the behavior on the owner. Only behavior kind 0 is actually
 * chased; other kinds complete at once, except kind 2 in fleeFromTarget, which first walks to a
 * fixed destination.
 */
package app.game;

import com.dorverio.onepiece3.ObjectList;

public class ChaseController {
	
	public Actor target;
	public ObjectList waypoints;
	public Stage behavior;
	public boolean finished = false;
	private boolean blocked = false;
	private int stuckCount = 0;
	private Actor owner;

	public ChaseController(Actor owner, ObjectList queue, Stage info) {
		this.owner = owner;
		this.waypoints = queue;
		this.behavior = info;
		Collision collision = (Collision) this.waypoints.get(0);
		// The actor standing at the first waypoint's coordinates becomes the chase target.
		target = Actor.findActorAt((int) collision.x, collision.y);
		
		// For non-zero kinds finished stays false, so the first tick calls complete().
		if (info.kind != 0) {
			return;
		}
		// A chase starts only when owner and target are both non-interactable and waypoints exist;
		// otherwise finished is set without starting the behavior.
		if (this.owner != null && !this.owner.isInteractable() && (this.waypoints != null && this.waypoints.size() != 0 || info.kind == 3)) {
			if (target != null && !target.isInteractable()) {
				if (this.owner != BattleScene.player) {
					this.behavior.activate();
					this.owner.lastCommand = -1;
				}
				return;
			} else {
				finished = true;
				return;
			}
		} else {
			finished = true;
			return;
		}
	}

	public final void step() {
		if (behavior.kind != 0) {
			complete();
			return;
		} else if (target == null || blocked) {
			finished = true;
			return;
		} else {
			int dX = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY);
			int dY = GameMath.angle(owner.posX - target.posX, owner.posY - target.posY);
			// Done when in range, at an accepted angle and with no path left, or after two
			// repositioning attempts wherever the owner is.
			if (GameMath.abs(dX) < this.behavior.range && isInAngleRange(dY) && owner.path == null || stuckCount >= 2) {
				complete();
				return;
			} else {
				stuckCount++;
				int angleDelta = 0;
				int idx = 0;
				int r = 64;
				if (64 > this.behavior.range - 8) {
					r = this.behavior.range - 8;
				}
				int step = 5;
				int mid = 0;
				if (behavior.profileIndex < Stage.angleRanges.length) {
					// With an angle pair of 30 and 60, step is 90 / 12 = 7 and mid is 15, so the
					// search starts at angle 375, or 165 when the owner is left of the target.
					step = (Stage.angleRanges[behavior.profileIndex][0] + Stage.angleRanges[behavior.profileIndex][1]) / 12;
					mid = (Stage.angleRanges[behavior.profileIndex][1] - Stage.angleRanges[behavior.profileIndex][0]) / 2;
				}
				int effAngle = mid + 360;
				if (owner.posX < target.posX) {
					effAngle = 180 - mid;
				}
				int candX;
				int candY;
				int flag;
				// Try points around the target at alternating angle offsets until one is walkable
				do {
					candX = target.posX + GameMath.cos(GameMath.normalizeAngle(effAngle + angleDelta)) * r / 1000;
					candY = target.posY + GameMath.sin(GameMath.normalizeAngle(effAngle + angleDelta)) * r / 1000;
					flag = GameCanvas.tileMap.walkFlagAt(candX, candY);
					// Offsets alternate sides and widen: +1, -2, +3, -4, +5, -6 steps; after six
					// tries the radius drops to 40 (or range - 8), the search switches side and
					// the offset restarts at zero.
					if (idx % 2 == 0) {
						angleDelta = (idx % 6 + 1) * step;
					} else {
						angleDelta = -(idx % 6 + 1) * step;
					}
					idx++;
					if (idx == 6) {
						r = 40;
						if (40 > this.behavior.range - 8) {
							r = this.behavior.range - 8;
						}
						if (effAngle == 180 - mid) {
							effAngle = mid + 360;
						} else {
							effAngle = 180 - mid;
						}
						angleDelta = 0;
					}
					// After thirteen tries the point at angle 0 on the current radius is used
					// without a walkability check, and the owner's path is cleared.
					if (idx > 12) {
						candX = target.posX + GameMath.cos(GameMath.normalizeAngle(0)) * r / 1000;
						candY = target.posY + GameMath.sin(GameMath.normalizeAngle(0)) * r / 1000;
						owner.path = null;
						break;
					}
					// Every second try widens the radius by half a tile while it stays below range
					// - 8 - half a tile.
					if (idx % 2 == 0 && r < this.behavior.range - 8 - TileMap.tileSize / 2) {
						r += TileMap.tileSize / 2;
					}
				} while (flag == -1 || flag == 1);
				if (owner == BattleScene.player) {
					target.pathCooldown = 10;
					int tx = candX;
					int ty = candY;
					BattleScene.player.waitTicks = 0;
					BattleScene.player.scrollSpeed = 0;
					BattleScene.player.targetX = BattleScene.player.posX;
					BattleScene.player.targetY = BattleScene.player.posY;
					BattleScene.player.hadPath = 0;
					if (BattleScene.player.path != null) {
						BattleScene.player.hadPath = 1;
					}
					// Searches from the candidate tile to the player's tile with a limit of 16; a
					// longer result marks the chase blocked, so the next step() ends it.
					BattleScene.player.path = GameCanvas.tileMap.findPath(tx / TileMap.tileSize, ty / TileMap.tileSize, BattleScene.player.posX / TileMap.tileSize, BattleScene.player.posY / TileMap.tileSize, 16, BattleScene.player);
					if (BattleScene.player.path != null && BattleScene.player.path.length > 16) {
						blocked = true;
						BattleScene.player.path = null;
						return;
					} else {
						// Without a path the player heads straight for the point; within twice
						// moveSpeed it snaps there and the behavior completes immediately.
						if (BattleScene.player.path == null) {
							BattleScene.player.targetX = tx;
							BattleScene.player.targetY = ty;
							if (Actor.distanceBetween(BattleScene.player.posX, BattleScene.player.posY, BattleScene.player.targetX, BattleScene.player.targetY) < BattleScene.player.moveSpeed << 1) {
								BattleScene.player.posX = tx;
								BattleScene.player.posY = ty;
								complete();
							} else {
								BattleScene.player.stalled = true;
							}
						}
						if (tx <= BattleScene.player.posX) {
							BattleScene.player.moveDir = 0;
							return;
						} else {
							BattleScene.player.moveDir = 2;
						}
					}
				} else {
					owner.targetX = candX;
					owner.targetY = candY;
				}
				return;
			}
		}
	}

	/**
	 * Accepts angles in [180 - max, 180 + min], at or above 360 - min, or at or below max; with 30
	 * and 60 that is 120..210, 330 and up, and 0..60. Missing profiles use 30 for both.
	 */
	private boolean isInAngleRange(int angleVal) {
		short minVal = 30;
		short maxVal = 30;
		if (behavior.profileIndex < Stage.angleRanges.length) {
			minVal = Stage.angleRanges[behavior.profileIndex][0];
			maxVal = Stage.angleRanges[behavior.profileIndex][1];
		}
		if (GameMath.normalizeAngle(angleVal) <= minVal + 180 && GameMath.normalizeAngle(angleVal) >= 180 - maxVal || GameMath.normalizeAngle(angleVal) >= 360 - minVal || GameMath.normalizeAngle(angleVal) <= maxVal) {
			return true;
		}
		return false;
	}

	public final void complete() {
		if (owner == null) {
			finished = true;
			return;
		}
		
		int dist;
		if (behavior.kind == 3) {
			owner.startBehavior(behavior, waypoints);
			finished = true;
			return;
		}
		// Within 32 of the target (48 for size class 5), one time in eight the owner hops to the
		// target's far side, flips facing and queues effect 56; otherwise size-5 owners are placed
		// 48 away on their own side and others push the target to 32 away.
		if (behavior.kind == 0 && TileMap.pathMode != 4 && target != null && (((dist = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY)) <= 32) || (dist <= 48 && owner.sizeClass == 5))) {
			if (GameMath.nextInt(8) == 0) {
				if (owner.sizeClass == 5) {
					if (owner.posX < target.posX) {
						owner.posX = target.posX + 48;
					} else {
						owner.posX = target.posX - 48;
					}
				} else if (owner.posX < target.posX) {
					owner.posX = target.posX + 32;
				} else {
					owner.posX = target.posX - 32;
				}
				owner.facing = (owner.facing == 0) ? (byte)2 : (byte)0;
				BattleScene.queueSkillC((short) 56, 0, owner.posX, owner.posY, owner.spriteId, owner.team, (byte) owner.facing, owner);
			} else {
				if (owner.sizeClass == 5) {
					if (owner.posX < target.posX) {
						owner.posX = target.posX - 48;
					} else {
						owner.posX = target.posX + 48;
					}
				} else if (owner.posX < target.posX) {
					target.posX = owner.posX + 32;
				} else {
					target.posX = owner.posX - 32;
				}
			}
		}
		// Skipped when pathMode is 3; kind 0 sends sendItemList and, when countsAsWave is 0,
		// advances the wave counter and HUD highlight; other kinds send sendShortItemList.
		if (owner == BattleScene.player && TileMap.pathMode != 3) {
			BattleScene.player.setKind(behavior.actorKind);
			Player.setStatusValue(behavior.statusId, behavior.statusValue, behavior.persistent);
			if (behavior.kind != 0) {
				if (target != null) {
					ServerPacketSender.getInstance().sendShortItemList(behavior.packetId, target.team, waypoints);
				}
			} else {
				if (target != null) {
					ServerPacketSender.getInstance().sendItemList(behavior.packetId, target.team, waypoints);
				}
				if (behavior.countsAsWave == 0) {
					Player.lastWave++;
					BattleHud.highlightIndex = Player.lastWave;
					BattleHud.frameCount = 0;
				}
			}
		}
		owner.startBehavior(behavior, waypoints);
		finished = true;
	}

	/**
	 * For kind 0, a single retreat point is picked at angle 0 or 180 at random, range - 5 from the
	 * target; the next call completes and stops the owner in place.
	 */
	public final void fleeFromTarget() {
		if (behavior.kind != 0) {
			if (behavior.kind == 2) {
				if (stuckCount == 0) {
					stuckCount = 1;
					owner.targetX = behavior.destX;
					owner.targetY = behavior.destY;
				} else {
					if (Actor.distanceBetween(owner.posX, owner.posY, behavior.destX, behavior.destY) >= 24) {
						BattleScene.queueSkillC((short) 56, 0, behavior.destX, behavior.destY, owner.spriteId, owner.team, (byte) owner.moveDir, owner);
					}
					complete();
				}
			} else {
				complete();
			}
			return;
		} else if (target == null) {
			finished = true;
			return;
		} else if (stuckCount == 1) {
			complete();
			owner.targetX = owner.posX;
			owner.targetY = owner.posY;
			return;
		} else {
			int dist = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY);
			int dir = GameMath.angle(owner.posX - target.posX, owner.posY - target.posY);
			if (GameMath.abs(dist) < this.behavior.range && isInAngleRange(dir)) {
				complete();
				return;
			} else {
				stuckCount = 1;
				int fleeAngle = 180;
				int fleeDist = this.behavior.range - 5;
				if (GameMath.nextInt(2) == 0) {
					fleeAngle = 0;
				}
				int fx = target.posX + GameMath.cos(GameMath.normalizeAngle(fleeAngle)) * fleeDist / 1000;
				int fy = target.posY + GameMath.sin(GameMath.normalizeAngle(fleeAngle)) * fleeDist / 1000;
				owner.targetX = fx;
				owner.targetY = fy;
				return;
			}
		}
	}

	public ChaseController() {}
	public static int[][] createIntPairs(int dim1, int dim2) { return new int[dim1][2]; }
}
