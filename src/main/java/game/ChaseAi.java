/*
 * Drives one actor through a single skill use against the first entry of an action group. The
 * constructor resolves the target and may mark the job done at once; a per-tick driver
 * (chaseTarget or pursue) then moves the actor until it is in range and inside the skill's arc,
 * and executeAction fires the skill. Both drivers share the phase counter and stop through done,
 * which every path through executeAction sets. chaseTarget probes walkable spots around the target
 * and plans a tile path for the hero, while pursue picks one spot left or right of the target. In
 * chaseTarget any castType other than 0 fires at once, whereas pursue first walks castType 2 to a
 * fixed cast point.
 */
package game;

import com.dorverio.onepiece2.ActorList;

public class ChaseAi {
    /**
     * Actor performing the skill; when null, executeAction ends the job without acting.
     */
    private Character unit;
    /**
     * Entry 0 names the target in the constructor, and the whole list is handed to useSkill and to
     * the outgoing packets.
     */
    public ActorList actionGroup;
    public Character target;
    public ItemData actionConfig;
    public boolean done = false;
    /**
     * Set when the hero's planned path exceeds 16 steps; the next chaseTarget call then finishes
     * with done instead of chasing.
     */
    private boolean targetBlocked = false;
    /**
     * Counts repositioning rounds: chaseTarget fires unconditionally once it reaches 2, and pursue
     * treats 1 as already moved, so it fires.
     */
    private int phase = 0;

    /**
     * Called repeatedly; each call either fires, plans one move toward a spot beside the target,
     * or ends the job.
     */
    public final void chaseTarget() {
        if (actionConfig.castType != 0) {
            executeAction();
            return;
        }
        if (target != null && !targetBlocked) {
            int distanceBetween = Character.distance(unit.posX, unit.posY, target.posX, target.posY);
            // The angle is measured from the target toward the unit, which is what isWithinArc
            // tests.
            int atan2Deg = MathUtil.atan2Deg(unit.posX - target.posX, unit.posY - target.posY);
            // Precedence groups this as (in range and in arc and not walking) or phase >= 2, so
            // after two repositioning rounds the skill fires wherever the unit stands.
            if (MathUtil.abs(distanceBetween) < actionConfig.range && isWithinArc(atan2Deg) && unit.path == null || phase >= 2) {
                executeAction();
                return;
            }
            phase++;
            int attempt = 0;
            int angleOffset = 0;
            int radius = 64;
            // Keeps the probe ring inside range; with range 50 the radius starts at 42.
            if (64 > actionConfig.range - 8) {
                radius = actionConfig.range - 8;
            }
            int angleStep = 5;
            int arcShift = 0;
            // Step and shift derive from the arc row: for a row {30, 60} the step is 90/12 = 7
            // degrees and the shift (60-30)/2 = 15. An index outside the table keeps step 5 and no
            // shift.
            if (actionConfig.arcIndex < ItemData.arcTable.length) {
                int arcSum = ItemData.arcTable[actionConfig.arcIndex][0] + ItemData.arcTable[actionConfig.arcIndex][1];
                angleStep = arcSum / 12;
                arcShift = (ItemData.arcTable[actionConfig.arcIndex][1] - ItemData.arcTable[actionConfig.arcIndex][0]) / 2;
            }
            // Probing starts on the unit's own side, at 360+shift (normalized below) when the unit
            // is at or right of the target and at 180-shift when it is left of it.
            int baseAngle = arcShift + 360;
            if (unit.posX < target.posX) {
                baseAngle = 180 - arcShift;
            }
            int spotX;
            int spotY;
            int tile;
            // Probe spots around the target until one lies on a walkable tile
            do {
                // cos and sin results are divided by 1000, so they are treated as thousandths
                // before being scaled by the radius and added to the target position.
                spotX = target.posX + MathUtil.cos(MathUtil.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
                spotY = target.posY + MathUtil.sin(MathUtil.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
                tile = GameState.tileMap.getWalkFlag(spotX, spotY);
                // Offsets alternate sides and widen: after probes 0 to 4 the offset becomes +1,
                // -2, +3, -4, +5 steps; the value computed at probe 5 is replaced by the reset
                // below.
                if (attempt % 2 == 0) {
                    angleOffset = (attempt % 6 + 1) * angleStep;
                } else {
                    angleOffset = -(attempt % 6 + 1) * angleStep;
                }
                // After six probes the search restarts on the opposite side at radius 40 (capped
                // to range-8) with no offset.
                if (++attempt == 6) {
                    radius = 40;
                    if (40 > actionConfig.range - 8) {
                        radius = actionConfig.range - 8;
                    }
                    baseAngle = baseAngle == 180 - arcShift ? arcShift + 360 : 180 - arcShift;
                    angleOffset = 0;
                }
                // After 13 unwalkable probes it gives up, takes the angle-0 spot at the current
                // radius and clears any path.
                if (attempt > 12) {
                    spotX = target.posX + MathUtil.cos(MathUtil.normalizeAngle(0)) * radius / 1000;
                    spotY = target.posY + MathUtil.sin(MathUtil.normalizeAngle(0)) * radius / 1000;
                    unit.path = null;
                    break;
                }
                // Every second probe the ring grows by half a tile while it stays at least half a
                // tile inside range-8.
                if (attempt % 2 == 0 && radius < actionConfig.range - 8 - GameState.tileSize / 2) {
                    radius += GameState.tileSize / 2;
                }
            } while (tile == -1 || tile == 1);
            // Only the hero plans a tile path; other actors just get a walk target.
            if (unit == BattleScene.hero) {
                target.pauseTicks = 10;
                int moveY = spotY;
                int moveX = spotX;
                ChaseAi chaseAi = this;
                // The hero's walk state is reset before planning; rewardValue becomes 1 only if a
                // path was already in progress.
                BattleScene.hero.targetIndex = 0;
                BattleScene.hero.lastSyncTime = 0;
                BattleScene.hero.targetX = BattleScene.hero.posX;
                BattleScene.hero.targetY = BattleScene.hero.posY;
                BattleScene.hero.rewardValue = 0;
                if (BattleScene.hero.path != null) {
                    BattleScene.hero.rewardValue = 1;
                }
                // The search runs from the spot's tile to the hero's tile with a limit of 16.
                BattleScene.hero.path = GameState.tileMap.findPath(moveX / GameState.tileSize, moveY / GameState.tileSize, BattleScene.hero.posX / GameState.tileSize, BattleScene.hero.posY / GameState.tileSize, 16, BattleScene.hero);
                // A path longer than 16 steps marks the target blocked and drops the path, so the
                // next call ends the job.
                if (BattleScene.hero.path != null && BattleScene.hero.path.length > 16) {
                    chaseAi.targetBlocked = true;
                    BattleScene.hero.path = null;
                } else {
                    // With no path the hero walks straight to the spot; closer than twice its
                    // speed, it snaps there and fires immediately.
                    if (BattleScene.hero.path == null) {
                        BattleScene.hero.targetX = moveX;
                        BattleScene.hero.targetY = moveY;
                        // If already at/close to target location, attack immediately
                        if (Character.distance(BattleScene.hero.posX, BattleScene.hero.posY, BattleScene.hero.targetX, BattleScene.hero.targetY) < BattleScene.hero.speed << 1) {
                            BattleScene.hero.posX = moveX;
                            BattleScene.hero.posY = moveY;
                            chaseAi.executeAction();
                        } else {
                            BattleScene.hero.keepWalking = true;
                        }
                    }
                    // Facing is 0 when the spot is at or left of the hero and 2 otherwise.
                    if (moveX <= BattleScene.hero.posX) {
                        BattleScene.hero.facing = 0;
                        return;
                    }
                    BattleScene.hero.facing = 2;
                }
            } else {
                unit.targetX = spotX;
                unit.targetY = spotY;
            }
            return;
        }
        // Reached when there is no target or the target was marked blocked.
        done = true;
    }

    /**
     * Accepts angles from 180-end to 180+start, at or above 360-start, or at or below end, so the
     * unit may stand on either horizontal side. With the default 30/30, 200 passes and 90 fails.
     */
    private boolean isWithinArc(int angle) {
        short arcStart = (short) 30;
        short arcEnd = (short) 30;
        if (actionConfig.arcIndex < ItemData.arcTable.length) {
            arcStart = ItemData.arcTable[actionConfig.arcIndex][0];
            arcEnd = ItemData.arcTable[actionConfig.arcIndex][1];
        }
        return (MathUtil.normalizeAngle(angle) <= arcStart + 180 && MathUtil.normalizeAngle(angle) >= 180 - arcEnd) || MathUtil.normalizeAngle(angle) >= 360 - arcStart || MathUtil.normalizeAngle(angle) <= arcEnd;
    }

    /**
     * Fires the skill once and always sets done; castType 3 goes straight to useSkill with no
     * spacing, mana, cooldown or packets.
     */
    public final void executeAction() {
        if (unit == null) {
            done = true;
            return;
        }
        if (actionConfig.castType == 3) {
            unit.useSkill(actionConfig, actionGroup);
            done = true;
        } else {
            int distanceBetween;
            // Melee spacing, skipped when pathMode is 4: within 32 units (48 for classType 5) the
            // two actors are spread horizontally before the strike.
            if (actionConfig.castType == 0 && (TileMap.pathMode != 4 && target != null)) {
                distanceBetween = Character.distance(unit.posX, unit.posY, target.posX, target.posY);
                if (distanceBetween <= 32 || (distanceBetween <= 48 && unit.classType == 5)) {
                    // One time in eight the unit jumps to the far side of the target, flips
                    // moveDirection between 0 and 2, and spawns effect 56 at its new spot.
                    if (MathUtil.randomBelow(8) == 0) {
                        if (unit.classType == 5) {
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
                        Character actor = unit;
                        actor.moveDirection = actor.moveDirection == 0 ? 2 : 0;
                        BattleScene.spawnEffect((short) 56, 0, unit.posX, unit.posY, unit.typeId, unit.kind, (byte) unit.moveDirection, unit);
                    } else if (unit.classType == 5) {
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
            // Only the hero pays mana, starts the cooldown and sends a packet, and none of this
            // happens when pathMode is 3.
            if (unit == BattleScene.hero && TileMap.pathMode != 3) {
                BattleScene.hero.spendMana(actionConfig.manaCost);
                Player.startCooldown(actionConfig.cooldownId, actionConfig.duration, actionConfig.fixedCooldown);
                if (actionConfig.castType != 0) {
                    if (target != null) {
                        PacketSender.getInstance().sendItemListB(actionConfig.id, target.kind, actionGroup);
                        BattleScene.spawnEffect(actionConfig.effectId, actionConfig.effectValue, target.posX, target.posY, target.typeId, target.kind, (byte) target.facing, target);
                    }
                } else {
                    if (target != null) {
                        PacketSender.getInstance().sendItemList(actionConfig.id, target.kind, actionGroup);
                    }
                    // chainStep 0 increments Player.rangeBonus, uses it as the HUD shake index and
                    // restarts the shake at step 0.
                    if (actionConfig.chainStep == 0) {
                        HudPanel.shakeIndex = ++Player.rangeBonus;
                        HudPanel.shakeStep = 0;
                    }
                }
            }
            // useSkill runs for every actor after the hero-only bookkeeping above.
            unit.useSkill(actionConfig, actionGroup);
            done = true;
        }
    }

    /**
     * Moves at most once and fires on a later call; a melee target already in range and arc is hit
     * on the first call.
     */
    public final void pursue() {
        if (actionConfig.castType != 0) {
            if (actionConfig.castType != 2) {
                executeAction();
            } else if (phase == 0) {
                phase = 1;
                unit.targetX = actionConfig.castX;
                unit.targetY = actionConfig.castY;
            } else {
                if (Character.distance(unit.posX, unit.posY, actionConfig.castX, actionConfig.castY) >= 24) {
                    BattleScene.spawnEffect((short) 56, 0, actionConfig.castX, actionConfig.castY, unit.typeId, unit.kind, (byte) unit.facing, unit);
                }
                executeAction();
            }
        } else if (target == null) {
            done = true;
        } else if (phase == 1) {
            executeAction();
            unit.targetX = unit.posX;
            unit.targetY = unit.posY;
        } else {
            int distanceBetween = Character.distance(unit.posX, unit.posY, target.posX, target.posY);
            int atan2Deg = MathUtil.atan2Deg(unit.posX - target.posX, unit.posY - target.posY);
            if (MathUtil.abs(distanceBetween) < actionConfig.range && isWithinArc(atan2Deg)) {
                executeAction();
                return;
            }
            phase = 1;
            // Chooses the right or left side at random and places the spot 5 short of range, so
            // range 60 gives a reach of 55.
            int angle = 180;
            int reach = actionConfig.range - 5;
            if (MathUtil.randomBelow(2) == 0) {
                angle = 0;
            }
            int cos = target.posX + ((MathUtil.cos(MathUtil.normalizeAngle(angle)) * reach) / 1000);
            int sin = target.posY + ((MathUtil.sin(MathUtil.normalizeAngle(angle)) * reach) / 1000);
            unit.targetX = cos;
            unit.targetY = sin;
        }
    }

    /**
     * The target is the actor found from the kind and rank of the group's first entry. Only melee
     * configs are validated: a missing or immovable unit or target, or an empty group, marks done
     * at once.
     */
    public ChaseAi(Character actor, ActorList actorList, ItemData config) {
        this.unit = actor;
        this.actionGroup = actorList;
        this.actionConfig = config;
        SpawnEntry entry = (SpawnEntry) this.actionGroup.get(0);
        this.target = Character.find((int) entry.kind, entry.rank);
        if (config.castType == 0) {
            if (this.unit == null || this.unit.isImmovable() || ((this.actionGroup == null || this.actionGroup.size() == 0) && config.castType != 3)) {
                this.done = true;
            } else if (this.target == null || this.target.isImmovable()) {
                this.done = true;
            } else {
                // Non-hero actors prepare the config and have actionTimer set to -1 before the
                // chase starts.
                if (this.unit != BattleScene.hero) {
                    config.prepare();
                    actor.actionTimer = -1;
                }
            }
        }
    }

    public ChaseAi() {
    }

    /**
     * Allocates dimA rows of two ints each, all zero.
     */
    public static int[][] createPairTable(int dimA, int dimB) {
        int[][] arr;
        return arr = new int[dimA][2];
    }
}
