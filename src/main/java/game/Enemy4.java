/*
 * Runs one battle actor's per-tick behaviour on top of Character. moveStep steers it around
 * blocked tiles and moves it off occupied ones. walkHorizontal picks new targets or launches a
 * ChaseAi at a nearby team-1 unit, and updateState runs the scripted hop sequences that enterMode
 * sets up. Modes 1 and 3 hop beside a hero overlay of the same typeId, take it as mount and leave.
 * Modes 2 and 4 start next to a given point with a new mount, hop, hand it to BattleScene.addHero
 * and walk back to where they began. The mode, subPhase, waitTicks, mount and stateTicks fields
 * carry this state between calls, and releaseHook can end a mode that still holds a mount after
 * 120 ticks.
 */
package game;

import com.dorverio.onepiece2.ActorList;

public class Enemy4 extends Character
{
    public int timer = 0;
    /**
     * Counts walkHorizontal calls that skip the random retarget; once it passes 80 it triggers the
     * scan for a nearby team-1 unit and restarts at 0.
     */
    private int idleTicks;
    /**
     * Cursor into formationIds for the next ChaseAi launched by walkHorizontal; it wraps to 0
     * after the last entry, so three ids are used as 0, 1, 2, 0 and so on.
     */
    private int spawnIndex;
    public int bonus = 0;
    public int score;
    public int reserve;
    public ActorList bullets = new ActorList();
    public ActorList effects5 = new ActorList();
    /**
     * Ticks since the last enterMode or mount release; updateState adds one per call and
     * releaseHook needs more than 120.
     */
    private int stateTicks;
    /**
     * Six rows of three short pairs, built by cinitclone in the static initializer and set to null
     * by clears.
     */
    public static short[][][] offsets;
    
    /**
     * Adjusts velocity for the coming step only while mode is 0, so the scripted modes are not
     * steered. A blocked tile ahead (walk flag 1) turns the actor sideways. Otherwise, when
     * TileMap.pathMode is 4, it stops on running into another unit's mount. Last, a stopped actor
     * on a tile accepted by isUnitDirection is moved to the nearest free spot.
     */
    public final void moveStep(boolean flag) {
        if (super.mode != 0) {
            return;
        }
        
        // Walk flag of the tile the actor would reach with its current velocity; below, flags 0
        // and 2 count as passable and 1 as blocked.
        final int tileFlag = GameState.tileMap.getWalkFlag(super.posX + super.velocityX, super.posY + super.velocityY);
        
        if (tileFlag == 1) {
            // Blocked ahead: try to turn sideways around the obstacle
            final int indexOf = GameState.tileMap.indexOf(super.posX + super.velocityX, super.posY + super.velocityY);
            // Moving vertically: try left first, then right. A side is taken only if the blocked
            // tile is not in that edge column and both the cell beside the blocked tile and the
            // cell beside the current position are passable. For example, with mapWidth 20 a
            // blocked index of 40 lies in column 0, so left is skipped.
            if (super.velocityY != 0) {
                if (indexOf % GameState.tileMap.mapWidth > 0
                        && (GameState.tileMap.getWalkFlag(super.posX + super.velocityX - TileMap.tileSize, super.posY + super.velocityY) == 0 || GameState.tileMap.getWalkFlag(super.posX + super.velocityX - TileMap.tileSize, super.posY + super.velocityY) == 2)
                        && (GameState.tileMap.getWalkFlag(super.posX + super.velocityX - TileMap.tileSize, super.posY) == 0 || GameState.tileMap.getWalkFlag(super.posX + super.velocityX - TileMap.tileSize, super.posY) == 2)) {
                    super.velocityX = -super.speed;
                    super.facing = 0;
                    super.velocityY = 0;
                }
                else if (indexOf % GameState.tileMap.mapWidth < GameState.tileMap.mapWidth - 1
                        && (GameState.tileMap.getWalkFlag(super.posX + super.velocityX + TileMap.tileSize, super.posY + super.velocityY) == 0 || GameState.tileMap.getWalkFlag(super.posX + super.velocityX + TileMap.tileSize, super.posY + super.velocityY) == 2)
                        && (GameState.tileMap.getWalkFlag(super.posX + super.velocityX + TileMap.tileSize, super.posY) == 0 || GameState.tileMap.getWalkFlag(super.posX + super.velocityX + TileMap.tileSize, super.posY) == 2)) {
                    super.velocityX = super.speed;
                    super.facing = 2;
                    super.velocityY = 0;
                }
                else {
                    // Neither side is open: drop the vertical motion and let the stop check below
                    // reset the state.
                    super.velocityY = 0;
                }
            }
            else if (super.velocityX != 0) {
                if ((GameState.tileMap.getWalkFlag(super.posX + super.velocityX, super.posY + super.velocityY - TileMap.tileSize) != 0 && GameState.tileMap.getWalkFlag(super.posX + super.velocityX, super.posY + super.velocityY - TileMap.tileSize) != 2)
                        || (GameState.tileMap.getWalkFlag(super.posX, super.posY + super.velocityY - TileMap.tileSize) != 0 && GameState.tileMap.getWalkFlag(super.posX, super.posY + super.velocityY - TileMap.tileSize) != 2)) {
                    if ((GameState.tileMap.getWalkFlag(super.posX + super.velocityX, super.posY + super.velocityY + TileMap.tileSize) == 0 || GameState.tileMap.getWalkFlag(super.posX + super.velocityX, super.posY + super.velocityY + TileMap.tileSize) == 2)
                            && (GameState.tileMap.getWalkFlag(super.posX, super.posY + super.velocityY + TileMap.tileSize) == 0 || GameState.tileMap.getWalkFlag(super.posX, super.posY + super.velocityY + TileMap.tileSize) == 2)) {
                        super.velocityY = super.speed;
                        super.facing = 3;
                    }
                }
                else {
                    super.velocityY = -super.speed;
                    super.facing = 1;
                }
                // Cleared in every horizontal case, so the actor never keeps pushing into the
                // blocked tile.
                super.velocityX = 0;
            }
            // State 4 survives a stop; any other state falls back to 0.
            if (super.velocityX == 0 && super.velocityY == 0 && super.state != 4) {
                super.state = 0;
            }
        }
        else if (TileMap.pathMode == 4) {
            final Character actor = this;
            final Character actor2 = this;
            // Applies only when the actor has a mount of its own typeId; other units count only
            // under the same condition.
            if (actor.mount != null && actor.typeId == actor.mount.typeId) {
                actor.mount.setLabelOffset(actor.velocityX, actor.velocityY);
                for (int i = 0; i < BattleScene.units.size(); ++i) {
                    final Character actor3;
                    if ((actor3 = (Character)BattleScene.units.get(i)) != actor && actor3.mount != null && actor3.typeId == actor3.mount.typeId) {
                        if (Character.isOnScreen(actor3.posX, actor3.posY, 50, 50)) {
                            // Each nearby unit's mount offset is reset to 0, 0 before
                            // MathUtil.rectsOverlap compares it with this actor's mount.
                            actor3.mount.setLabelOffset(0, 0);
                            if (MathUtil.rectsOverlap(actor.mount, actor3.mount)) {
                                // Only overlap ahead counts: moving right stops for a unit with a
                                // greater posX, and moving down for one with an equal or greater
                                // posY. Units behind do not block, and the first unit that does
                                // ends the scan.
                                if ((actor.velocityX > 0 && actor.posX < actor3.posX) || (actor.velocityX < 0 && actor.posX > actor3.posX) || (actor.velocityY > 0 && actor.posY <= actor3.posY) || (actor.velocityY < 0 && actor.posY > actor3.posY)) {
                                    if (actor2.state != 4) {
                                        actor2.state = 0;
                                    }
                                    actor2.velocityX = 0;
                                    actor2.velocityY = 0;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (super.velocityX == 0 && super.velocityY == 0 && TileMap.isUnitDirection(GameState.tileMap.getWalkFlag(super.posX, super.posY))) {
            // Standing on an occupied tile: search outward in rings for a free position
            int offset = 24;
            // Coordinates are held multiplied by 1000 so the MathUtil.cos and sin terms can be
            // added before dividing back to pixels.
            final int posX = super.posX * 1000;
            final int posY = super.posY * 1000;
            // Probes 0, 44, and so on up to 352 degrees, nine per ring, then the radius grows by
            // 24 (24, 48, 72 and so on). The first probe with non-negative coordinates on a tile
            // of flag 0 or 2 wins, and the loop keeps widening until one does.
            int angle = 0;
            boolean found;
            do {
                found = false;
                final int probeX = posX + MathUtil.cos(angle) * offset;
                final int probeY = posY + MathUtil.sin(angle) * offset;
                int walkFlag;
                if (probeX >= 0 && probeY >= 0 && ((walkFlag = GameState.tileMap.getWalkFlag(probeX / 1000, probeY / 1000)) == 0 || walkFlag == 2)) {
                    super.posX = probeX / 1000;
                    super.posY = probeY / 1000;
                    // resetIdle also moves the target onto the new position, so the actor does not
                    // walk back.
                    resetIdle();
                    found = true;
                }
                angle += 44;
                if (angle >= 360) {
                    angle = 0;
                    offset += 24;
                }
            } while (!found);
        }
    }
    
    /**
     * Stops the actor where it stands by zeroing velocity and setting the target to the current
     * position. States 2 (set by useSkill) and 4 are kept; any other state becomes 0.
     */
    public void resetIdle() {
        super.velocityY = 0;
        super.velocityX = 0;
        super.targetX = super.posX;
        super.targetY = super.posY;
        if (super.state != 2 && super.state != 4) {
            super.state = 0;
        }
    }
    
    /**
     * Hands the skill to a new Controller built from the item and target list, halts the actor and
     * sets state 2, which walkHorizontal and resetIdle both leave untouched.
     */
    public final void useSkill(final ItemData itemData, final ActorList list) {
        super.controller = new Controller(itemData, this, list);
        this.halt();
        super.state = 2;
    }
    
    /**
     * Runs the action of any current chaseAi first, then queues a new ChaseAi for the item and
     * targets on statusList. The hop triggers in updateState wait while chaseAi is non-null.
     */
    public void receiveSkill(final ItemData itemData, final ActorList list) {
        if (super.chaseAi != null) {
            super.chaseAi.executeAction();
        }
        super.statusList.add(new ChaseAi(this, list, itemData));
    }
    
    public void walkHorizontal() {
        // Once in 75 frames, shifted per actor by randomDelay, and then with a one-in-three
        // chance, an actor that is not in state 2 and has a chaseAi moves its target to a random
        // formation position.
        if ((GameState.frameCounter + super.randomDelay) % 75 == 0 && MathUtil.randomBelow(3) == 0 && super.state != 2 && super.chaseAi != null) {
            final int randomBelow = MathUtil.randomBelow(Character.formationPositions.length);
            super.targetX = Character.formationPositions[randomBelow][0];
            super.targetY = Character.formationPositions[randomBelow][1];
        }
        else if (++this.idleTicks > 80 && super.formationIds != null) {
            this.idleTicks = 0;
            super.targetX = super.posX;
            super.targetY = super.posY;
            final ActorList list = new ActorList();
            for (int i = 0; i < BattleScene.units.size(); ++i) {
                final Character actor;
                if (Character.distance(super.posX, super.posY, (actor = (Character)BattleScene.units.get(i)).posX, actor.posY) < Player.sightRange && actor.team == 1) {
                    final SpawnEntry spawnEntry;
                    (spawnEntry = new SpawnEntry(actor.typeId, actor.team)).setPosition(actor.maxHp / 10, actor.hp - actor.maxHp / 10);
                    list.add(spawnEntry);
                    // Item id -1 with the next formation id; receiveSkill runs the old chaseAi's
                    // action before queuing the new ChaseAi.
                    this.receiveSkill(new ItemData((short)(-1), super.formationIds[this.spawnIndex]), list);
                    if (++this.spawnIndex >= super.formationIds.length) {
                        this.spawnIndex = 0;
                    }
                    // Only the first unit in range is targeted per launch.
                    break;
                }
            }
        }
    }
    
    /**
     * Advances the scripted sequence for the current mode; in mode 0 it only counts stateTicks. In
     * each mode, subPhase 0 waits for a trigger and then hops (state 5), taking jumpHeight from
     * frameIndex, which this method reads but does not advance.
     */
    public final void updateState() {
        if (super.mode == 1) {
            final Enemy4 enemy4 = this;
            if (enemy4.subPhase == 0) {
                if (enemy4.state == 5) {
                    // Hop arc by frameIndex: 0 gives 5, 1 gives 10, 2 and 3 give 12, 4 gives 7 and
                    // 5 gives 2; at frame 6 the actor lands and the height is reset to 0.
                    if (enemy4.frameIndex < 2) {
                        enemy4.jumpHeight = 5 * (enemy4.frameIndex + 1);
                    }
                    else if (enemy4.frameIndex == 2 || enemy4.frameIndex == 3) {
                        enemy4.jumpHeight = 12;
                    }
                    else if (enemy4.frameIndex > 3) {
                        enemy4.jumpHeight = 12 - 5 * (enemy4.frameIndex - 3);
                    }
                    if (enemy4.frameIndex == 6) {
                        // Landing snaps exactly onto home, so the truncated per-step velocity
                        // leaves no drift.
                        enemy4.posX = enemy4.homeX;
                        enemy4.posY = enemy4.homeY;
                        enemy4.targetX = enemy4.posX;
                        enemy4.targetY = enemy4.posY;
                        enemy4.jumpHeight = 0;
                        enemy4.state = 0;
                        enemy4.velocityX = 0;
                        enemy4.velocityY = 0;
                        enemy4.subPhase = 1;
                        enemy4.setSpeed(3, 3);
                        // Takes the first overlay hero of the same typeId as mount and hides it;
                        // if there is none, the actor is removed.
                        for (int i = 0; i < BattleScene.overlays.size(); ++i) {
                            final Hero hero;
                            if ((hero = (Hero)BattleScene.overlays.get(i)).typeId == enemy4.typeId) {
                                hero.visible = false;
                                enemy4.mount = hero;
                                break;
                            }
                        }
                        if (enemy4.mount == null) {
                            enemy4.finish();
                        }
                    }
                    // Set again on every hop tick, so the hop always shows animSet 2 facing 2.
                    enemy4.animSet = 2;
                    enemy4.facing = 2;
                }
                else {
                    // waitTicks counts only while not hopping and is reset when the hop starts, so
                    // subPhase 1 counts from 0.
                    ++enemy4.waitTicks;
                    // The hop starts, with no chaseAi, once within 48 of home or after more than
                    // 40 waiting ticks. Velocity is a sixth of the gap: 50 px away gives 8 per
                    // step.
                    if (enemy4.chaseAi == null && (Character.distance(enemy4.posX, enemy4.posY, enemy4.homeX, enemy4.homeY) <= 48 || enemy4.waitTicks > 40)) {
                        enemy4.velocityX = (enemy4.homeX - enemy4.posX) / 6;
                        enemy4.velocityY = (enemy4.homeY - enemy4.posY) / 6;
                        enemy4.frameIndex = 0;
                        enemy4.state = 5;
                        enemy4.animSet = 2;
                        enemy4.facing = 2;
                        enemy4.waitTicks = 0;
                    }
                }
            }
            else if (enemy4.subPhase == 1) {
                // Twenty ticks in, head 120 px right of the landing point; at 50 the actor is
                // removed.
                ++enemy4.waitTicks;
                if (enemy4.waitTicks == 20) {
                    enemy4.setDestination(enemy4.posX + 120, enemy4.posY);
                }
                if (enemy4.waitTicks == 50) {
                    enemy4.finish();
                }
            }
        }
        else if (super.mode == 2) {
            final Enemy4 enemy5 = this;
            // Mode 2: hop from the start point, set the mount down, then return to spawn.
            if (enemy5.subPhase == 0) {
                if (enemy5.state == 5) {
                    // Here the hop ends at frame 5 rather than 6, with no snap to home; the actor
                    // then runs back to spawnX, spawnY at speed 7.
                    if (enemy5.frameIndex == 5) {
                        enemy5.jumpHeight = 0;
                        enemy5.state = 0;
                        enemy5.velocityX = 0;
                        enemy5.velocityY = 0;
                        enemy5.subPhase = 1;
                        enemy5.setSpeed(7, 7);
                        enemy5.setDestination(enemy5.spawnX, enemy5.spawnY);
                    }
                    else if (enemy5.frameIndex < 2) {
                        enemy5.jumpHeight = 5 * (enemy5.frameIndex + 1);
                    }
                    else if (enemy5.frameIndex == 2 || enemy5.frameIndex == 3) {
                        enemy5.jumpHeight = 12;
                    }
                    else if (enemy5.frameIndex > 3) {
                        enemy5.jumpHeight = 12 - 5 * (enemy5.frameIndex - 3);
                    }
                }
                else if (enemy5.chaseAi == null) {
                    ++enemy5.waitTicks;
                    // Unlike mode 1, the radius is 72 and the wait is 10 ticks (inclusive). The
                    // hop moves 6 per step on y only, and the mount goes back into BattleScene at
                    // that moment.
                    if (Character.distance(enemy5.posX, enemy5.posY, enemy5.homeX, enemy5.homeY) <= 72 || enemy5.waitTicks >= 10) {
                        enemy5.velocityX = 0;
                        enemy5.velocityY = 6;
                        enemy5.frameIndex = 0;
                        enemy5.state = 5;
                        enemy5.animSet = 2;
                        enemy5.facing = 2;
                        if (enemy5.mount != null) {
                            BattleScene.addHero(enemy5.mount, true);
                            enemy5.mount = null;
                        }
                    }
                }
            }
            else if (enemy5.subPhase == 1 && enemy5.chaseAi == null && Character.distance(enemy5.posX, enemy5.posY, enemy5.spawnX, enemy5.spawnY) <= 48) {
                // Within 48 of spawn and with no chaseAi, the sequence ends and moveStep steering
                // resumes.
                enemy5.mode = 0;
            }
        }
        else if (super.mode == 3) {
            // Mode 3 follows mode 1's steps with a 72 px trigger radius; its approach target
            // differs only in setTargetFromMode.
            final Enemy4 enemy6 = this;
            if (enemy6.subPhase == 0) {
                if (enemy6.state == 5) {
                    if (enemy6.frameIndex < 2) {
                        enemy6.jumpHeight = 5 * (enemy6.frameIndex + 1);
                    }
                    else if (enemy6.frameIndex == 2 || enemy6.frameIndex == 3) {
                        enemy6.jumpHeight = 12;
                    }
                    else if (enemy6.jumpHeight > 3) {
                        enemy6.jumpHeight = 12 - 5 * (enemy6.frameIndex - 3);
                    }
                    if (enemy6.frameIndex == 6) {
                        enemy6.posX = enemy6.homeX;
                        enemy6.posY = enemy6.homeY;
                        enemy6.jumpHeight = 0;
                        enemy6.state = 0;
                        enemy6.velocityX = 0;
                        enemy6.velocityY = 0;
                        enemy6.subPhase = 1;
                        enemy6.setSpeed(3, 3);
                        for (int k = 0; k < BattleScene.overlays.size(); ++k) {
                            final Hero hero2;
                            if ((hero2 = (Hero)BattleScene.overlays.get(k)).typeId == enemy6.typeId) {
                                hero2.visible = false;
                                enemy6.mount = hero2;
                                break;
                            }
                        }
                        if (enemy6.mount == null) {
                            enemy6.finish();
                        }
                    }
                    enemy6.animSet = 2;
                    enemy6.facing = 2;
                }
                else {
                    ++enemy6.waitTicks;
                    if (enemy6.chaseAi == null && (Character.distance(enemy6.posX, enemy6.posY, enemy6.homeX, enemy6.homeY) <= 72 || enemy6.waitTicks > 40)) {
                        enemy6.velocityX = (enemy6.homeX - enemy6.posX) / 6;
                        enemy6.velocityY = (enemy6.homeY - enemy6.posY) / 6;
                        enemy6.frameIndex = 0;
                        enemy6.state = 5;
                        enemy6.animSet = 2;
                        enemy6.facing = 2;
                        enemy6.waitTicks = 0;
                    }
                }
            }
            else if (enemy6.subPhase == 1) {
                ++enemy6.waitTicks;
                if (enemy6.waitTicks == 20) {
                    enemy6.setDestination(enemy6.posX + 120, enemy6.posY);
                }
                if (enemy6.waitTicks == 50) {
                    enemy6.finish();
                }
            }
        }
        else if (super.mode == 4) {
            // Mode 4 follows mode 2 but has no waiting timeout: the hop starts only within 48 of
            // home, moving -12 per step on y.
            final Enemy4 enemy7 = this;
            if (enemy7.subPhase == 0) {
                if (enemy7.state == 5) {
                    if (enemy7.frameIndex < 2) {
                        enemy7.jumpHeight = 5 * (enemy7.frameIndex + 1);
                    }
                    else if (enemy7.frameIndex == 2 || enemy7.frameIndex == 3) {
                        enemy7.jumpHeight = 12;
                    }
                    else if (enemy7.jumpHeight > 3) {
                        enemy7.jumpHeight = 12 - 5 * (enemy7.frameIndex - 3);
                    }
                    // Ends at frame 5, like mode 2.
                    if (enemy7.frameIndex == 5) {
                        enemy7.jumpHeight = 0;
                        enemy7.state = 0;
                        enemy7.velocityX = 0;
                        enemy7.velocityY = 0;
                        enemy7.subPhase = 1;
                        enemy7.setSpeed(7, 7);
                        enemy7.setDestination(enemy7.spawnX, enemy7.spawnY);
                    }
                }
                else if (enemy7.chaseAi == null && Character.distance(enemy7.posX, enemy7.posY, enemy7.homeX, enemy7.homeY) <= 48) {
                    enemy7.velocityX = 0;
                    enemy7.velocityY = -12;
                    enemy7.frameIndex = 0;
                    enemy7.state = 5;
                    enemy7.animSet = 2;
                    enemy7.facing = 2;
                    if (enemy7.mount != null) {
                        BattleScene.addHero(enemy7.mount, true);
                        enemy7.mount = null;
                    }
                }
            }
            else if (enemy7.subPhase == 1 && enemy7.chaseAi == null && Character.distance(enemy7.posX, enemy7.posY, enemy7.spawnX, enemy7.spawnY) <= 48) {
                enemy7.mode = 0;
            }
        }
        // Counted in every mode, including 0; releaseHook compares it with 120.
        ++this.stateTicks;
    }
    
    /**
     * Starts a scripted mode, clearing chaseAi, subPhase, waitTicks, home and stateTicks. Modes 1
     * and 3 find their home beside the hero overlay of the same typeId and ignore the coordinates.
     * Modes 2 and 4 use the coordinates as home, remember the current position as spawn and start
     * carrying a new mount.
     */
    public final void enterMode(final byte mode, final int targetX, final int targetY) {
        super.mode = mode;
        super.waitTicks = 0;
        super.chaseAi = null;
        super.subPhase = 0;
        super.homeX = 0;
        super.homeY = 0;
        this.stateTicks = 0;
        if (super.mode == 1) {
            int i = 0;
            while (i < BattleScene.overlays.size()) {
                final Hero hero;
                if ((hero = (Hero)BattleScene.overlays.get(i)).typeId != super.typeId) {
                    ++i;
                }
                else {
                    // Home sits half a width off the hero: a hero at x 200 with halfWidth 16 gives
                    // homeX 184 when facing 2, and 216 otherwise.
                    super.homeX = hero.posX - ((hero.facing == 2) ? hero.halfWidth : (-hero.halfWidth));
                    super.homeY = hero.posY;
                    break;
                }
            }
            // A zero homeX or homeY means no hero was found, or the hero sits at 0 on that axis;
            // the actor is removed and the mode cancelled.
            if (super.homeX == 0 || super.homeY == 0) {
                this.finish();
                super.mode = 0;
                return;
            }
            this.setTargetFromMode();
        }
        else if (super.mode == 2) {
            super.homeX = targetX;
            super.homeY = targetY;
            super.spawnX = super.posX;
            super.spawnY = super.posY;
            super.posY = super.homeY;
            // Teleports 80 px left of home on the same row, with home as the target through
            // resetTarget2.
            super.posX = super.homeX - 80;
            // The mount is built with the current pose before pose becomes 4 below, and the
            // overlay hero of the same typeId is then removed from BattleScene.overlays.
            super.mount = new Hero(super.typeId, super.posX, super.posY, 0, (byte)super.animSet);
            super.mount.setParts(super.partIds, super.pose);
            this.resetTarget2();
            for (int j = 0; j < BattleScene.overlays.size(); ++j) {
                final Hero hero2;
                if ((hero2 = (Hero)BattleScene.overlays.get(j)).typeId == super.typeId) {
                    BattleScene.overlays.remove(hero2);
                    break;
                }
            }
            this.setSpeed(3, 3);
            super.pose = 4;
        }
        else if (super.mode == 3) {
            int k = 0;
            while (k < BattleScene.overlays.size()) {
                final Hero hero3;
                if ((hero3 = (Hero)BattleScene.overlays.get(k)).typeId != super.typeId) {
                    ++k;
                }
                else {
                    super.homeX = hero3.posX - ((hero3.facing == 2) ? hero3.halfWidth : (-hero3.halfWidth));
                    super.homeY = hero3.posY;
                    break;
                }
            }
            if (super.homeX == 0 || super.homeY == 0) {
                this.finish();
                super.mode = 0;
                return;
            }
            this.setTargetFromMode();
        }
        else if (super.mode == 4) {
            // Same setup as mode 2, with the target set before the mount is built.
            super.homeX = targetX;
            super.homeY = targetY;
            super.spawnX = super.posX;
            super.spawnY = super.posY;
            super.posY = super.homeY;
            super.posX = super.homeX - 80;
            this.resetTarget2();
            super.mount = new Hero(super.typeId, super.posX, super.posY, 0, (byte)super.animSet);
            super.mount.setParts(super.partIds, super.pose);
            for (int l = 0; l < BattleScene.overlays.size(); ++l) {
                final Hero hero4;
                if ((hero4 = (Hero)BattleScene.overlays.get(l)).typeId == super.typeId) {
                    BattleScene.overlays.remove(hero4);
                    break;
                }
            }
            this.setSpeed(3, 3);
            super.pose = 4;
        }
    }
    
    /**
     * Ends a mode early once the actor has held a mount for more than 120 stateTicks and
     * TileMap.pathMode is not 4. Modes 1 and 3 remove the actor; modes 2 and 4 put the mount back
     * into BattleScene and restart stateTicks. Every such case returns to mode 0.
     */
    public final void releaseHook() {
        if (super.mount != null && TileMap.pathMode != 4 && this.stateTicks > 120) {
            if (super.mode == 1 || super.mode == 3) {
                this.finish();
            }
            else if (super.mode == 2 || super.mode == 4) {
                // Carrying modes put the carried hero back and regain the full hitbox instead of
                // ending.
                this.setSpeed(7, 7);
                BattleScene.addHero(super.mount, true);
                super.mount = null;
                this.stateTicks = 0;
            }
            super.mode = 0;
        }
    }
    
    public void resetTarget2() {
        super.targetX = super.homeX;
        super.targetY = super.homeY;
    }
    
    /**
     * Only marks the actor removed; it leaves mode and mount as they are, so callers set mode
     * themselves.
     */
    public void finish() {
        super.removed = true;
    }
    
    /**
     * Approach point for the hero-seeking modes: home plus (-24, +24) in mode 1 and home plus
     * (-24, -48) in mode 3. Other modes leave the target unchanged.
     */
    public void setTargetFromMode() {
        if (super.mode == 1) {
            super.targetX = super.homeX - 24;
            super.targetY = super.homeY + 24;
        }
        else if (super.mode == 3) {
            super.targetX = super.homeX - 24;
            super.targetY = super.homeY - 48;
        }
    }
    
    public void setDestination(final int destX, final int destY) {
        super.targetX = destX;
        super.targetY = destY;
    }
    
    /**
     * Returns BattleScene.partyButton while the tile map reports the current position walkable,
     * otherwise null, so callers must handle a missing button.
     */
    public final Widget getButton() {
        if (GameState.tileMap.isCurrentWalkable()) {
            return BattleScene.partyButton;
        }
        return null;
    }
    
    /**
     * Drops the offsets table; cinitclone must run again before offsets is read.
     */
    public static void clears() {
        Enemy4.offsets = null;
    }
    
    /**
     * Fills offsets with six rows of three fixed pairs; the static initializer calls it once,
     * after registering the class.
     */
    public static void cinitclone() {
        Enemy4.offsets = new short[][][] {
                { { 4, 11 }, { 16, 10 }, { 24, 10 } },
                { { 9, 9 }, { 16, 7 }, { 23, 8 } },
                { { 11, 9 }, { 20, 8 }, { 16, 7 } },
                { { 7, 9 }, { 15, 13 }, { 24, 10 } },
                { { 11, 11 }, { 16, 9 }, { 21, 12 } },
                { { 10, 11 }, { 17, 10 }, { 23, 12 } }
        };
    }
    
    static {
        // Registration with id 76 runs before the offsets table is built.
        Static.regClass(76);
        cinitclone();
    }
}
